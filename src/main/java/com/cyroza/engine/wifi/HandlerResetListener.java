/*
 * Completion callback that clears the detector's message handler and main-thread handler under its
 * lock, so later posts are skipped.
 */
package com.cyroza.engine.wifi;

final class HandlerResetListener implements CompletionListener {
    final WifiDetector detector;

    HandlerResetListener(WifiDetector detector) {
        this.detector = detector;
    }

    @Override
    public final void onComplete() {
        synchronized (detector.lock) {
            detector.messageHandler = null;
            detector.handler = null;
        }
    }
}
