/*
 * Copies five fields of an AvAppInfo into the public AVLAppInfo type at construction, so later
 * setter calls on the source are not seen; a null source leaves the strings null and the danger
 * level 0.
 */
package com.cyroza.engine.task.adapter;

import com.cyroza.engine.AVLAppInfo;
import com.cyroza.engine.content.AvAppInfo;

public final class VirusAppInfo implements AVLAppInfo {

    private String appName;
    private String packageName;
    private String path;
    private String virusName;
    private int dangerLevel;

    public VirusAppInfo(AvAppInfo appInfo) {
        if (appInfo != null) {
            this.appName = appInfo.getAppName();
            this.packageName = appInfo.getPackageName();
            this.path = appInfo.getPath();
            this.virusName = appInfo.getVirusName();
            this.dangerLevel = appInfo.getDangerLevel();
        }
    }

    @Override
    public final String getAppName() {
        return appName;
    }

    @Override
    public final String getPackageName() {
        return packageName;
    }

    @Override
    public final String getPath() {
        return path;
    }

    @Override
    public final int getDangerLevel() {
        return dangerLevel;
    }

    @Override
    public final String getVirusName() {
        return virusName;
    }

    @Override
    public final String toString() {
        // 53 is only the starting capacity and grows as needed; output looks like
        // [appName=A,packageName=p,path=/x,virusName=null,dangerLevel=0].
        StringBuilder builder = new StringBuilder(53);
        builder.append("[appName=").append(appName)
                .append(",packageName=").append(packageName)
                .append(",path=").append(path)
                .append(",virusName=").append(virusName)
                .append(",dangerLevel=").append(dangerLevel)
                .append(']');
        return builder.toString();
    }
}
