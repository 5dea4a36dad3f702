/*
 * Posts a result code in arg1 to an update handler, where it reaches onUpdateEnd; a null handler
 * is ignored.
 */
package com.cyroza.engine.dispatch;

import android.os.Handler;
import android.os.Message;

public final class MessageUtil {

    public static void sendArgMessage(Handler handler, int arg1) {
        if (handler != null) {
            Message message = new Message();
            message.arg1 = arg1;
            // 3: update end, handled by UpdateHandler
            message.what = 3;
            handler.sendMessage(message);
        }
    }
}
