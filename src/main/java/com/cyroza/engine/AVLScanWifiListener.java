package com.cyroza.engine;

public interface AVLScanWifiListener {
    /**
     * Security type codes used for Wi-Fi networks.
     */
    int SECURITY_NONE = 0;
    int SECURITY_WEP = 1;
    int SECURITY_PSK = 2;
    int SECURITY_EAP = 3;

    /**
     * WiFi开始扫描
     */
    void onScanStart ();

    /**
     * WiFi状态
     * @param available
     * @param settings
     * @param state wifi状态
     */
    void onWifiStateResult (boolean available, boolean settings, int state);;

    /**
     * WiFi主机ARP欺骗
     *
     * @param ret 检测结果
     */
    void onARPResult (int ret);

    /**
     * WiFi欺骗劫持
     * @param ret 检测结果
     */
    void onMITMAttackpResult (int ret);

    /**
     * WiFi恶意设备
     * @param ret 检测结果
     */
    void onEvilDeviceResult (int ret);

    /**
     * WiFi完成扫描
     */
    void onScanFinished ();

    /**
     * 停止扫描
     */
    void onScanStop();

}
