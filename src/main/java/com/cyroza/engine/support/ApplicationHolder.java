/*
 * Finds the process's Application through the hidden ActivityThread class by reflection and caches
 * it in a static field. The first lookup has to happen on the main thread; once a value is cached,
 * any thread gets it without taking the lock.
 */
package com.cyroza.engine.support;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

public final class ApplicationHolder {
    private static Application application;
    
    private ApplicationHolder() { }
    
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
    
    public static Context getApplicationContext() {
        if (application != null)
            return application;
        // The re-check under the class lock means concurrent first callers do only one reflective
        // lookup.
        synchronized (ApplicationHolder.class) {
        	if (application == null) {
        		if (isMainThread()) {
        			// Resolves the Application through ActivityThread via reflection
        			try {
        				Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        				Object activityThreadObject = activityThreadClass.getMethod("currentActivityThread", new Class[0]).invoke(activityThreadClass, new Object[0]);
        				application = (Application) activityThreadObject.getClass().getMethod("getApplication", new Class[0]).invoke(activityThreadObject, new Object[0]);
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
        		} else {
        			// Reached only while nothing is cached; a background caller after a successful
        			// main-thread lookup gets the cached value instead.
        			throw new IllegalStateException("method called is not in main thread.");
        		}
        	}
        }
        return application;
    }
}
