package com.cyroza.engine;

/**
 * <li>Update check result
 *
 */
public class AVLCheckUpdate {
    // Available update
    public static final int ACTION_NEED_UPDATE = 1;
    // No update available
    public static final int ACTION_NO_NEED_UPDATE = 0;
    // Update failed
    public static final int ACTION_UPDATE_FAIL = -1;

    // Engine version update status
    public int engineUpdate = ACTION_UPDATE_FAIL;
    // Engine version size
    public long engineSize = 0;
    // Engine version number
    public String engineVersion="0";

    // Virus library update status
    public int virusLibUpdate = ACTION_UPDATE_FAIL;
    // Virus library version size
    public long virusLibSize = 0;
    // Virus library version number
    public String virusLibVersion="0";

    /**
     * The constructor overrides the field initialisers, so a fresh instance reports 0 (no update
     * available) for both parts rather than the failure value -1.
     */
    protected AVLCheckUpdate() {
        engineUpdate = 0;
        engineSize = 0;
        engineVersion = "0";
        virusLibUpdate = 0;
        virusLibSize = 0;
        virusLibVersion = "0";
    }
}
