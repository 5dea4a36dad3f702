package com.cyroza.engine.wifi;

/**
 * Called once when a detection run ends, either after the stop message or after the cancel
 * message.
 */
public interface CompletionListener {
    public void onComplete();
}
