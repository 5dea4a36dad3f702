package com.cyroza.engine;

/**
 * <li>Callback invoked when updating engine
 *
 */
public interface AVLUpdateCallback {
    /**
     * Start updating the engine
     */
    void updateStart();

    /**
     * Invoked when engine is updating, update progress
     * @param status, update progress
     */
    void updateProgress(int status);

    /**
     * Invoked when engine has been updated, update result
     * @param ret, update result
     */
    void updateEnd(int ret);
}
