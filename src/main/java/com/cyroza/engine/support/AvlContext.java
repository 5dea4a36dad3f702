/*
 * Holds one process-wide ContextWrapper. initialize builds it from a given Context, or getInstance
 * builds it from ApplicationHolder on the main thread. Both paths also record the first Context
 * seen in appContext, which storeContext never overwrites.
 */
package com.cyroza.engine.support;

import android.content.Context;
import android.content.ContextWrapper;

public final class AvlContext extends ContextWrapper {
	private static Context appContext;
	private static AvlContext instance;
	
	private AvlContext(Context base) {
        super(base);
    }
	
	public static synchronized AvlContext getInstance() {
		// Off the main thread with no instance, this branch is skipped and the final return yields
		// null, so ApplicationHolder, which throws off the main thread, is never reached.
		if(instance == null && ApplicationHolder.isMainThread()) {
			Context context = ApplicationHolder.getApplicationContext();
			if(context != null) {
				instance = new AvlContext(context);
			} else {
				// If ApplicationHolder yields null, instance is still null here, so the caller
				// gets null and a later call retries.
				return instance;
			}
			if(!(hasContext())) {
				storeContext(context);
			}
			return instance;
		}
		return (instance == null || hasContext()) ? instance : null;
	}
	
    public static synchronized AvlContext initialize(Context context) {
        // A null Context leaves any existing instance untouched and returns null.
        if (context == null) return null;
        // Later calls keep the first wrapper, and their Context is ignored.
        if (instance == null)
            instance = new AvlContext(context);
        if (!(hasContext()))
            storeContext(context);
        return instance;
    }
    
    private static void storeContext(Context context) {
        if (hasContext())
            return;
        appContext = context;
    }
    
    private static boolean hasContext() {
        return appContext != null;
    }
}
