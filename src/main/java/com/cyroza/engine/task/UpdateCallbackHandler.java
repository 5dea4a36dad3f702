/*
 * Bridges UpdateHandler's callbacks, run on the main looper, to AVLUpdateCheckCallBack for check
 * events and AVLUpdateCallback for update events. Either callback may be null, and its events are
 * then dropped. Check results are wrapped in CheckUpdateInfo before they are passed on.
 */
package com.cyroza.engine.task;

import android.os.Looper;

import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.AVLUpdateCallback;
import com.cyroza.engine.AVLUpdateCheckCallBack;
import com.cyroza.engine.task.adapter.CheckUpdateInfo;
import com.cyroza.engine.dispatch.UpdateHandler;
import com.cyroza.engine.dispatch.UpdateInfo;

public final class UpdateCallbackHandler extends UpdateHandler {

    private final AVLUpdateCallback updateCallback;
    private final AVLUpdateCheckCallBack checkCallback;

    public UpdateCallbackHandler(AVLUpdateCallback callback,
            AVLUpdateCheckCallBack checkUpdateCallBack) {
        super(Looper.getMainLooper());
        this.updateCallback = callback;
        this.checkCallback = checkUpdateCallBack;
    }

    @Override
    protected final void onCheckStart() {
        if (checkCallback != null) {
            checkCallback.updateCheckStart();
        }
    }

    @Override
    protected final void onCheckEnd(UpdateInfo info) {
        if (checkCallback != null) {
            // Wrapped even when info is null, in which case CheckUpdateInfo keeps its superclass's
            // field values.
            AVLCheckUpdate updateInfo = new CheckUpdateInfo(info);
            checkCallback.updateCheckEnd(updateInfo);
        }
    }

    @Override
    protected final void onUpdateStart() {
        if (updateCallback != null) {
            updateCallback.updateStart();
        }
    }

    @Override
    protected final void onUpdateProgress(int progress) {
        if (updateCallback != null) {
            updateCallback.updateProgress(progress);
        }
    }

    @Override
    protected final void onUpdateEnd(int result) {
        if (updateCallback != null) {
            updateCallback.updateEnd(result);
        }
    }
}
