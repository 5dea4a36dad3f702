/*
 * Describes the SDK module. Its name is the SDK version, its version is the app key, and its
 * options come from a NetworkState bound to the same owner. The key is kept in SdkCredentials and
 * read from the host app's manifest metadata while it is empty.
 */
package com.cyroza.engine.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cyroza.engine.support.ModuleInfo;
import com.cyroza.engine.support.ModuleOptions;
import com.cyroza.engine.support.SdkCredentials;

final class SdkInfoProvider implements ModuleInfo {

    final SdkEnvironment owner;
    private final NetworkState networkState;

    public SdkInfoProvider(SdkEnvironment owner) {
        this.owner = owner;
        this.networkState = new NetworkState(owner);
    }

    @Override
    public final String getName() {
        // sdk版本
        return SdkCredentials.getVersion();
    }

    @Override
    public final String getVersion() {
        // appkey
        String key = SdkCredentials.getKey();
        // A null or empty key triggers a manifest lookup. If that lookup also yields null, it is
        // tried again on the next call.
        if (TextUtils.isEmpty(key)) {
            SdkCredentials.setKey(readAppKey());
        }
        return SdkCredentials.getKey();
    }


    @Override
    public final ModuleOptions getOptions() {
        return networkState;
    }

    private String readAppKey() {
        final Context context = this.owner.getContext();
        if (context == null) {
            return null;
        }

        ApplicationInfo appInfo;
        String appKey = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // AVL_OPENSDK_APPKEY takes precedence; AVL_SDK_APPKEY is tried only when the first
                // entry is absent.
                appKey = appInfo.metaData.getString("AVL_OPENSDK_APPKEY");
                if (appKey == null) {
                    appKey = appInfo.metaData.getString("AVL_SDK_APPKEY");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appKey ;
    }

}
