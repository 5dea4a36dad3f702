/*
 * Holds the CrashHandler singleton, created when this holder class first initializes.
 */
package com.cyroza.engine.report.crash;

final class CrashHandlerHolder {

    static final CrashHandler INSTANCE = new CrashHandler();

}
