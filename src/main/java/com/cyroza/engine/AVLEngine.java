package com.cyroza.engine;

import android.content.Context;

import com.cyroza.engine.adapter.UrlAdapter;
import com.cyroza.engine.adapter.WifiAdapter;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.security.EngineFacade;
import com.cyroza.engine.support.RuntimeState;
import com.cyroza.engine.support.SdkCredentials;
import com.cyroza.engine.task.ScanEventDispatcher;
import com.cyroza.engine.task.UpdateCallbackHandler;
import com.cyroza.engine.task.WifiScanNotifier;
import com.cyroza.engine.task.adapter.VirusAppInfo;
import com.cyroza.engine.util.Logger;

import java.util.List;

/**
 * 引擎入口
 *
 */
public final class AVLEngine {
    /** 引擎sdk版本 */
    static {
        // Runs once when the class loads, so the version is set before any other entry point here
        // reads it.
        SdkCredentials.setVersion("2.0.0");
    }

    /** 中文 */
    public final static String LANGUAGE_CHINESE = "zh";
    /** 英文 */
    public final static String LANGUAGE_ENGLISH = "en";
    // 印尼 indonesia
    public final static String LANGUAGE_INDONESIAN = "in";


    /**
     * 不扫描的文件掩码 统一系统应用
     */
    public final static int IGNORE_FLAG_SYSTEM = 1;

    /**
     * 不扫描的文件掩码 统一默认 全部扫描
     */
    public final static int IGNORE_FLAG_NONE = 0;

        /**
         * Every entry point here is static.
         */
        private AVLEngine() {
        }

        /**
     * 初始化 Engine
     *
     * @return 错误码
     */
    public static int init(Context context) {
        // Callers may call init more than once: after a success, later calls return 0 at once.
        return EngineFacade.initialize(context);
    }

    /**
     * 设置语言,返回扫描结果时的描述信息语言
     *
     * @param context
     * @param language AVLEngine.LANGUAGE_CHINESE = "zh"; AVLEngine.LANGUAGE_ENGLISH = "en";
     */
    public static void setLanguage(Context context, String language){
        // The language code is kept as process-wide runtime state and the context is not used;
        // NetworkState.getLabel reads it back.
        RuntimeState.setLanguage(language);
    }

    /**
     * Stays null until setSDCard is called; scanAllEx passes whatever is held at the time of the
     * call.
     */
    private static List sdCardPaths = null;
    /**
     * 设置SDCard路径
     * @param sdcardPaths
     */
    public static void setSDCard (List sdcardPaths) {
        // Keeps the caller's list reference, so later changes by the caller are seen by the next
        // scanAllEx.
        sdCardPaths = sdcardPaths;
    }


    /**
     * 扫描指定路径上的文件。
     *
     * @param filePath 应用安装包
     * @return AVLAppInfo 扫描结果
     */
    public static AVLAppInfo scan (String filePath) {
        EngineFacade engine = EngineFacade.getInstance();
        AVLScanOption option = new AVLScanOption();
        // The same mode and category values are used by every scan entry point in this class;
        // change them together.
        option.setScanMode(16785523);
        option.setScanCategoryOption(4863);
        // Returns whatever the facade produced wrapped as AVLAppInfo, with no null check.
        AvAppInfo app = engine.scanPath(filePath, option);
        return new VirusAppInfo(app);
    }

    /**
     * 扫描指定路径上的文件。
     *
     * @param context 上下文
     * @param filePath 应用安装包
     * @return AVLAppInfo 扫描结果
     */
    public static AVLAppInfo scan (Context context, String filePath) {
        EngineFacade engine = EngineFacade.getInstance();
        AVLScanOption option = new AVLScanOption();
        option.setScanMode(16785523);
        option.setScanCategoryOption(4863);
        // Same as scan(String) except that the given context is passed down to the facade.
        AvAppInfo app = engine.scanInstalledPackage(context, filePath, option);
        return new VirusAppInfo(app);
    }


    /**
     * 扫描应用列表。
     *
     * @param context 上下文
     * @param scanListener 扫描回调
     * @param IGNORE_FLAG 不扫描的文件掩码
     * @return 错误码
     */
    public static int scanAll (Context context, AVLScanListener scanListener, int IGNORE_FLAG){

        /* 初始化SDK */
        AVLEngine.init(context);

        // Init runs first, so the SDK is initialised even when the call then fails with -3 for a
        // missing listener.
        if (null == scanListener) {
            Logger.warn("%s: scanAll fail, because scanListener == null", "AVLEngine");
            return -3;
        }

        AVLScanOption option = new AVLScanOption();
        option.setScanMode(16785523);
        option.setScanCategoryOption(4863);
        // Range 1 is used for the installed-app scan; scanAllEx uses 17 and scanDir uses 16.
        option.setScanRange(1);
        ScanEventDispatcher scanEventDispatcher = new ScanEventDispatcher(scanListener);
        EngineFacade engine = EngineFacade.getInstance();
        return engine.scanAll(scanEventDispatcher, option, IGNORE_FLAG);
    }

    /**
     * 扫描应用列表及SDCard路径。
     *
     * @param context 上下文
     * @param scanListener 扫描回调
     * @param IGNORE_FLAG 不扫描的文件掩码
     * @return 错误码
     */
    public static int scanAllEx (Context context, AVLScanListener scanListener, int IGNORE_FLAG){
        /* 初始化SDK */
        AVLEngine.init(context);

        // As in scanAll, init has already run before this check.
        if (null == scanListener) {
            Logger.warn("%s: scanAllEx fail, because scanListener == null", "AVLEngine");
            return -3;
        }

        AVLScanOption option = new AVLScanOption();
        option.setScanMode(16785523);
        option.setScanCategoryOption(4863);
        // Range 17 covers the installed apps plus the stored SD card paths.
        option.setScanRange(17);
        ScanEventDispatcher scanEventDispatcher = new ScanEventDispatcher(scanListener);
        EngineFacade engine = EngineFacade.getInstance();
        // Uses the static list set by setSDCard, which may still be null.
        return engine.scanPaths(scanEventDispatcher, option,  AVLEngine.sdCardPaths, IGNORE_FLAG);
    }

    /**
     * 扫描目录
     *
     * @param context 上下文
     * @param scanListener 扫描回调
     * @param paths 路径列表
     * @return 错误码
     */
    public static int scanDir (Context context, AVLScanListener scanListener, List paths) {
        /* 初始化SDK */
        AVLEngine.init(context);

        // As in scanAll, init has already run before this check.
        if (null == scanListener){
            Logger.warn("%s: scanDir fail, because scanListener == null", "AVLEngine");
            return -3;
        }

        AVLScanOption option = new AVLScanOption();
        option.setScanMode(16785523);
        option.setScanCategoryOption(4863);
        option.setScanRange(16);
        ScanEventDispatcher scanEventDispatcher = new ScanEventDispatcher(scanListener);
        EngineFacade engine = EngineFacade.getInstance();
        // Directory scans always pass ignore flag 0, so no category is skipped.
        return engine.scanPaths(scanEventDispatcher, option,  paths, 0);
    }

    /**
     * 停止扫描上面全盘扫描任务
     * @param context
     */
    public static void stopScan(Context context) {
        EngineFacade engine = EngineFacade.getInstance();
        engine.stopScan();
    }

    /**
     *
     * 根据病毒名称获取描述信息<br/>
     * <ul>
     * <li>支付类型 (pay)</li>
     * <li>隐私类型 (prv)</li>
     * <li>恶意行为描述 (behavior)</li>
     * </ul>
     *
     * @param context 上下文
     * @param virusName 病毒名称
     * @return 描述信息 字符串数组
     */
    public static String [] getDescriptionByVirusName (Context context, String virusName) {
        EngineFacade engine = EngineFacade.getInstance();
        // The context is not used; the result comes straight from the facade.
        return engine.getVirusDescription(virusName);
    }

    /**
     * 检测是否需要更新
     * @param updateCallBack 检测结果回调
     * @return 错误码
     */
    public static int checkUpdate (AVLUpdateCheckCallBack updateCallBack) {
        // Every network-dependent call returns -4 here before reaching the facade while the
        // network flag is off.
        if (getNetworkEnabled() == false) {
            Logger.warn("%s: checkUpdate fail, network not enabled", "AVLEngine");
            return -4;
        }

        EngineFacade engine = EngineFacade.getInstance();
        // Only the check callback is set; the update callback slot is null.
        return engine.checkUpdate(new UpdateCallbackHandler(null ,updateCallBack));
    }

    /**
     * 检测URL规则库是否需要更新
     *
     * @param updateCallBack 检测结果回调
     * @return 错误码
     */
    public static int checkUrlUpdate (AVLUpdateCheckCallBack updateCallBack) {
        if (getNetworkEnabled() == false) {
            Logger.warn("%s: checkUrlUpdate fail, network not enabled", "AVLEngine");
            return -4;
        }

        return UrlAdapter.checkUpdate(new UpdateCallbackHandler(null ,updateCallBack));
    }

    /**
     * 更新引擎和病毒库
     * @param updateResultcallBack 更新结果回调
     * @return 错误码
     */
    public static int update (AVLUpdateCallback updateResultcallBack) {

        if (getNetworkEnabled() == false) {
            Logger.warn("%s: update fail, network not enabled", "AVLEngine");
            return -4;
        }

        EngineFacade engine = EngineFacade.getInstance();
        // Only the update callback is set here, the reverse of checkUpdate.
        return engine.update(new UpdateCallbackHandler(updateResultcallBack,null));
    }

    /**
     * 更新URL规则库(同步)
     *
     */
    public static int updateURLRule () {
        if (getNetworkEnabled() == false) {
            Logger.warn("%s: sync update url rule fail, network not enabled", "AVLEngine");
            return -4;
        }

        // Runs the rule update on the calling thread and returns its result.
        return UrlAdapter.updateSync();
    }

    /**
     * 更新URL规则库(异步)
     */
    public static int updateURLRule (AVLUpdateCallback updateResultcallBack) {
        if (getNetworkEnabled() == false) {
            Logger.warn("%s: async update url rule fail, network not enabled", "AVLEngine");
            return -4;
        }

        return UrlAdapter.update(new UpdateCallbackHandler(updateResultcallBack,null));
    }

    /**
     * 终止更新引擎和病毒库
     * @return 错误码
     */
    public static int stopUpdate () {
        EngineFacade engine = EngineFacade.getInstance();
        return engine.stopUpdate();
    }

    /**
     * 终止更新URL规则库
     * @return 错误码
     */
    public static int stopURLUpdate () {
        return UrlAdapter.stopUpdate();
    }

    /**
     * 获取引擎版本
     * @return  引擎的版本号
     */
    public static String getEngineVersion () {
        EngineFacade engine = EngineFacade.getInstance();
        return engine.getEngineVersion();
    }

    /**
     * 获取sdk版本
     * @return 版本号
     */
    public static String getSDKVersion(){
        return SdkCredentials.getVersion();
    }

    /**
     * 获取病毒库版本。
     * @return 病毒库版本号
     */
    public static String getVirusDatabaseVersion () {
        EngineFacade engine = EngineFacade.getInstance();
        return engine.getSigLibVersion();
    }

    /**
     * 获取URL引擎版本
     * @return URL引擎版本号
     */
    public static String getURLEngineVersion () {
        return UrlAdapter.getEngineVersion();
    }

    /**
     * 获取URL规则库版本
     * @return URL规则库版本号
     */
    public static String getURLDatabaseVersion () {
        return UrlAdapter.getSigLibVersion();
    }

    /**
     * 返回是否启用了网络
     * @return networkEnabled
     */
    public static boolean getNetworkEnabled() {
        return RuntimeState.isEnabled();
    }

    /**
     *
     * 扫描 URL
     *
     * @param url 需要扫描的 URL
     *
     * @return 扫描结果
     */
    public static int scanURL (String url) {
        return UrlAdapter.scanUrl(url);
    }

    /**
     * 是否开启网络
     */
    public static void setNetworkEnabled (boolean enabled) {
        RuntimeState.setEnabled(enabled);
    }

    /**
     * 扫描Wifi安全性
     *
     * @return 错误码
     *
     * @param scanWifiListener 扫描回调
     */
    public static int scanWifi (Context context, AVLScanWifiListener scanWifiListener) {
        // Checks the listener before the network flag, so a null listener gives -3 even when the
        // network is off.
        if (null == scanWifiListener) {
            Logger.warn("%s: scanWifi fail, because listener == null", "AVLEngine");
            return -3;
        }
        if (getNetworkEnabled() == false) {
            Logger.warn("%s: scanWifi fail, network not enabled", "AVLEngine");
            return -4;
        }
        // While a Wi-Fi scan is running (-1), the listener joins it: it is told what that scan has
        // found so far and what follows, and the call returns 0.
        int ret = WifiAdapter.scanWifi(new WifiScanNotifier(scanWifiListener));
        if (ret == -1) {
            WifiAdapter.addListener(scanWifiListener);
            return 0;
        }

        return ret;
    }

    /**
     * 停止Wifi扫描
     *
     * @return 结果码
     */
    public static int stopWifiScan(){
        return WifiAdapter.stopScan();
    }
}
