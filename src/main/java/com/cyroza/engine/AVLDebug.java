package com.cyroza.engine;

import com.cyroza.engine.util.Logger;

/**
 * <li> Debugging class
 *
 */
public final class AVLDebug {

    /**
     * Holds only static methods and is never instantiated.
     */
    private AVLDebug() {
    }

    /**
     *  Set log enablement
     *
     * @param enable true Enable log
     */
    public static void setLogEnable(boolean enable){
        // This flag applies process-wide to every later Logger call.
        Logger.setEnabled(enable);
    }
}
