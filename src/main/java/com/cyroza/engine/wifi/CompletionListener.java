package com.cyroza.engine.wifi;

/**
 * Called once when a detection run ends, either after the finish message or after the stop
 * message.
 */
public interface CompletionListener {
    public void onComplete();
}
