/*
 * Runs one of four Wi-Fi checks on a pool thread, chosen by the type code given at construction;
 * each case calls the matching WifiDetector method, and DetectionTask.run then counts the task
 * down.
 */
package com.cyroza.engine.wifi;

final class CheckTask extends DetectionTask {
    public static final int CHECK_CONNECTION_INFO = 1;
    public static final int CHECK_ARP = 2;
    public static final int CHECK_SSL_STRIP = 3;
    public static final int CHECK_EVIL_DEVICE = 4;
    
    private final int taskType;
    final WifiDetector owner;

    public CheckTask(WifiDetector owner, int taskType) {
        super(owner);
        this.owner = owner;
        this.taskType = taskType;
    }

    @Override
    protected final void performCheck() {
        // A stopped run skips the check, but run() still decrements the shared counter afterwards.
        if (owner.stopped) {
            return;
        }
        
        switch (taskType) {
        case CHECK_CONNECTION_INFO:
            owner.reportConnectionInfo();
            break;
        case CHECK_EVIL_DEVICE:
            owner.runEvilDeviceCheck();
            break;
        case CHECK_SSL_STRIP:
            owner.runSslStripCheck();
            break;
        case CHECK_ARP:
            owner.runArpCheck();
            break;
        }
    }
}
