/*
 * Carries check results to onCheckEnd; unset fields read as 0 and version "0", and CheckUpdateInfo
 * copies them field by field.
 */
package com.cyroza.engine.dispatch;

public final class UpdateInfo {

    public int engineUpdate = 0;
    public long engineSize = 0;
    public String engineVersion = "0";
    public int virusLibUpdate = 0;
    public long virusLibSize = 0;
    public String virusLibVersion = "0";
}
