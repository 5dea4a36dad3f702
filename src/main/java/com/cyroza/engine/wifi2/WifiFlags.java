package com.cyroza.engine.wifi2;

/**
 * The Wi-Fi state result: enabled, busy (connected and online) and the security type level.
 */
public final class WifiFlags {

    /**
     * A new instance reads disabled, not busy and level 0 until its setters are called.
     */
    private boolean enabled;
    private boolean busy;
    private int level;

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getBusy() {
        return busy;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final int getLevel() {
        return level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }
}
