/*
 * Turns update messages into five callbacks on the handler's looper, chosen by what: 0 check
 * start, 1 check end with an UpdateInfo in obj, 2 update start, 6 progress from arg1, and 3 end
 * with the result in arg1. Other codes are ignored. Subclasses such as UpdateCallbackHandler
 * supply the callbacks.
 */
package com.cyroza.engine.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class UpdateHandler extends Handler {

    public UpdateHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 6:
                onUpdateProgress(msg.arg1);
                break;
            case 1:
                // obj must be an UpdateInfo or null, or the cast throws on the looper thread.
                UpdateInfo updateInfo = (UpdateInfo) msg.obj;
                onCheckEnd(updateInfo);
                break;
            case 3:
                onUpdateEnd(msg.arg1);
                break;
            case 0:
                onCheckStart();
                break;
            case 2:
                onUpdateStart();
                break;
            default:
                break;
        }
    }

    protected abstract void onCheckStart();

    protected abstract void onCheckEnd(UpdateInfo info);

    protected abstract void onUpdateStart();

    protected abstract void onUpdateProgress(int progress);

    protected abstract void onUpdateEnd(int result);
}
