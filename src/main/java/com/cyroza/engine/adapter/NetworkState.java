/*
 * Exposes module options by reading RuntimeState at each call. No copies are kept, so values set
 * through the AVLEngine setters appear on the next read.
 */
package com.cyroza.engine.adapter;

import com.cyroza.engine.support.ModuleOptions;
import com.cyroza.engine.support.RuntimeState;

final class NetworkState implements ModuleOptions {

    final SdkEnvironment owner;

    NetworkState(SdkEnvironment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean isNetworkEnabled() {
        return RuntimeState.isEnabled();
    }

    @Override
    public final String getLanguage() {
        return RuntimeState.getLanguage();
    }

    @Override
    public final int getCode() {
        return RuntimeState.getStatusCode();
    }

}
