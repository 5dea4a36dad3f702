package com.cyroza.engine;

/**
 * <li>检测结果回调
 *
 */
public interface AVLUpdateCheckCallBack {
    /**
     * 開始检测
     */
    void updateCheckStart();

    /**
     * 检测结束，
     * @param cloudRet 检测结果
     */
    void updateCheckEnd(AVLCheckUpdate cloudRet);
}
