package com.cyroza.engine;

/**
 * 扫描回调
 *
 */
public interface AVLScanListener {
    /**
     * 开始扫描
     */
    void scanStart();

    /**
     * 扫描总数
     * @param count
     */
    void scanCount(int count);

    /**
     * 扫描中
     * @param packageName 扫描中应用的包名
     * @param appName 用户可见应用程序的名字
     * @param path 扫描路径
     */
    void scanSingleIng(String packageName, String appName, String path);

    /**
     * 扫描单个结束
     * @param cloudRet 扫描结果
    */
    void scanSingleEnd (AVLAppInfo cloudRet);

    /**
     * 扫描停止
     */
    void scanStop();

    /**
     * 扫描完成
     */
    void scanFinished ();

    /**
     * 扫描引擎崩溃了
     */
    void onCrash();
}
