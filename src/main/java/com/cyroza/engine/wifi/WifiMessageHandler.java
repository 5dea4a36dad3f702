/*
 * Main-thread callback that turns the detector's message codes into typed calls: 0 start, 1
 * connection flags from obj, 2 to 4 check results from arg1, 5 finished and 6 stopped. Codes 5 and
 * 6 also fire the completion listener the detector sets for each run.
 */
package com.cyroza.engine.wifi;

import android.os.Handler;
import android.os.Message;

import com.cyroza.engine.wifi2.WifiFlags;

public abstract class WifiMessageHandler implements Handler.Callback {
    protected abstract void onStart();

    protected abstract void onResult(WifiFlags result);

    protected abstract void onArpChecked(int result);

    protected abstract void onSslStripChecked(int result);

    protected abstract void onEvilChecked(int result);

    protected abstract void onFinished();

    protected abstract void onStopped();

    public abstract int addListener(Object listener);

    /**
     * Set per run by WifiDetector.start(); null once completion has fired.
     */
    private CompletionListener listener;

    final void setCompletionListener(CompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing the listener after the first call makes completion fire at most once per run, even
     * if both the finish and the stop message arrive.
     */
    private void notifyCompletion() {
        if (listener != null) {
            listener.onComplete();
            listener = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            onStart();
            break;
        case 1: // ConnectionInfo
            Object result = msg.obj;
            // A code 1 message without a WifiFlags object is ignored.
            if (result != null) {
                onResult((WifiFlags) result);
            }
            break;
        case 2: // Arp
            onArpChecked(msg.arg1);
            break;
        case 3: // SslStrip
            onSslStripChecked(msg.arg1);
            break;
        case 4: // EvilDevice
            onEvilChecked(msg.arg1);
            break;
        case 5:
            onFinished();
            notifyCompletion();
            break;
        case 6:
            onStopped();
            notifyCompletion();
            break;
        default:
            break;
        }

        // Returning true marks every message as handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }
}
