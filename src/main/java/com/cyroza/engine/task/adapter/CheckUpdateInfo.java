/*
 * Copies the six check-result fields from an UpdateInfo into the public AVLCheckUpdate type; a
 * null UpdateInfo leaves the fields as AVLCheckUpdate initializes them.
 */
package com.cyroza.engine.task.adapter;

import com.cyroza.engine.AVLCheckUpdate;
import com.cyroza.engine.dispatch.UpdateInfo;

public final class CheckUpdateInfo extends AVLCheckUpdate {

    public CheckUpdateInfo(UpdateInfo updateInfo) {
        if (updateInfo != null) {
            this.engineSize = updateInfo.engineSize;
            this.engineUpdate = updateInfo.engineUpdate;
            this.engineVersion = updateInfo.engineVersion;
            this.virusLibSize = updateInfo.virusLibSize;
            this.virusLibUpdate = updateInfo.virusLibUpdate;
            this.virusLibVersion = updateInfo.virusLibVersion;
        }
    }
}
