/*
 * Wraps the av scanner module for single-file and installed-package scans, virus description
 * lookups, and update check, download and cancel. Each method fetches the scanner from
 * ModuleRegistry again and returns a fallback when it is missing: null, an array of nulls or -5.
 * The update methods also go through getUpdateManager, which rejects a negative options code. Both
 * scan paths consult ScanWhitelist first and log a ScanErrorEvent through LogManager instead of
 * scanning when it declines. Check and download codes are folded into a smaller set.
 */
package com.cyroza.engine.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.scan.AppInfoHelper;
import com.cyroza.engine.scan.AvScanner;
import com.cyroza.engine.virdes.VirDesManager;
import com.cyroza.engine.report.LogManager;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.dispatch.UpdateHandler;
import com.cyroza.engine.dispatch.UpdateManager;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.whitelist.ScanErrorEvent;
import com.cyroza.engine.whitelist.ScanPreloader;
import com.cyroza.engine.whitelist.ScanWhitelist;

import java.io.File;

/**
 * 单文件扫描与病毒库更新的适配
 */
public class VirusScanAdapter {

    /**
     * Overridable lookup. A null result is logged here and then handled by each caller.
     */
    protected AvScanner getVirusDetector() {
        final AvScanner detector = (AvScanner) ModuleRegistry.getModule("av");
        if (detector == null) {
            Logger.error("getVirusDetector() is null");
        }
        return detector;
    }

    private UpdateManager getUpdateManager() {
        final AvScanner virusDetector = getVirusDetector();
        if (virusDetector == null) {
            Logger.warn("%s: virusDetector == null", "AvAdapter");
            return null;
        }

        UpdateManager updateManager = virusDetector.getUpdateManager(null);
        // A null update manager and a negative options code both yield null, which every update
        // method turns into -5.
        if (updateManager == null || virusDetector.getModuleInfo().getOptions().getCode() < 0) {
            Logger.warn("%s: updateManager == null", "AvAdapter");
            return null;
        }
        return updateManager;
    }

    /**
     * 得到引擎版本。
     */
    public final String getEngineVersion() {
        final AvScanner vd = getVirusDetector();
        if (vd == null) {
            return null;
        }
        // The scanner only gates the call; the version itself comes from the AVLA singleton.
        return AVLA.getInstance().getEngineVersion();
    }

    /**
     * 得到病毒库版本
     */
    public final String getSigLibVersion() {
        final AvScanner vd = getVirusDetector();
        if (vd == null) {
            return null;
        }
        return AVLA.getInstance().getSigLibVersion();
    }


    /**
     * 扫描指定路径上的文件。
     * 是否含有病毒的信息被封装 于AVLAppInfo结构
     *
     * @param path 指定路径
     * @return  内容符合安装包信息则把其中的值封装到AvAppInfo
     */
    public final AvAppInfo scanPath(String path, AVLScanOption scanOption) {
        final AvScanner virusDetector = getVirusDetector();
        if (virusDetector == null) {
            return null;
        }

        // A level of zero or below is logged as a failed key check and ends the scan with null.
        if (virusDetector.getLevel() <= 0) {
            Logger.error("%s: checkSdkKey fail", "AvAdapter");
            return null;
        }
        if (path == null) {
            return null;
        }

        AvAppInfo result;
        AvAppInfo app = new AvAppInfo();
        app.setPath(path);

        PackageInfo packageInfo;
        String packageName = null;
        Context ctx = virusDetector.getContext();
        // The package name stays null when there is no context or the package manager returns no
        // archive info for the path. The whitelist check still runs with that null name.
        if (ctx != null && (packageInfo = ctx.getPackageManager().getPackageArchiveInfo(path, 0)) != null) {
            packageName = packageInfo.packageName;
        }
        app.setPackageName(packageName);
        File file = new File(path);
        // When the whitelist declines by package name and file size, an error event is logged and
        // the record built above is returned without ever passing through process.
        if (!ScanWhitelist.getInstance().shouldScan(packageName, file.length())) {
            LogManager.report(new ScanErrorEvent(app.getPath(), packageName));
        } else {
            // scan
            result = virusDetector.process(app, scanOption);
            return result;
        }
        return app;
    }

    /**
     * 扫描已安装程序
     *
     * @param ctx         上下文
     * @param packageName 指定包名
     * @return 如果结果符合安装包信息则把其中的值封装到AVLAppInfo
     */
    public final AvAppInfo scanInstalledPackage(Context ctx, String packageName, AVLScanOption scanOption) {
        final AvScanner virusDetector = getVirusDetector();
        if (virusDetector == null) {
            return null;
        }

        if (virusDetector.getLevel() <= 0) {
            Logger.error("%s: checkSdkKey fail", "AvAdapter");
            return null;
        }

        // A null from AppInfoHelper is returned as is, with no whitelist check or scan.
        AvAppInfo appInfo = AppInfoHelper.getAppInfo(ctx, packageName);
        if (appInfo != null) {
            File file = new File(appInfo.getPath());
            if (!ScanWhitelist.getInstance().shouldScan(packageName, file.length())) {
                LogManager.report(new ScanErrorEvent(appInfo.getPath(), packageName));
            } else {
                // The object returned by the scanner replaces the looked-up record.
                appInfo = virusDetector.process(appInfo, scanOption);
            }
        }
        return appInfo;
    }

    /**
     * 病毒名称获取描述信息
     *
     * @param virusName 病毒名称
     * @return 0：支付信息；1：隐私描述；2：行为描述
     */
    public final String[] getVirusDescription(String virusName) {
        final AvScanner vd = getVirusDetector();
        if (vd == null) {
            // A missing scanner gives three nulls, while an empty or "none" description gives
            // three empty strings.
            return new String[3];
        }

        VirDesManager virDesManager = new VirDesManager(vd);
        String keyword = virDesManager.getVirDes(virusName);

        if (TextUtils.isEmpty(keyword) || "none".equals(keyword)) {
            return new String[]{"", "", ""};
        }

        final String split = "&&&";
        // 放支付、隐私、行为字段名
        String[] temp = keyword.split(split);
        String[] info = new String[3];
        String itemDes;

        // Each &&&-separated part fills a slot by its prefix and keeps that prefix. For example,
        // pay:x&&&behavior:y gives {pay:x, null, behavior:y}. A later part with the same prefix
        // overwrites an earlier one, and parts without a known prefix are dropped.
        if (temp.length > 0) {
            for (String aTemp : temp) {
                itemDes = aTemp;

                if (itemDes.startsWith("pay:"))
                    info[0] = itemDes;

                if (itemDes.startsWith("prv:"))
                    info[1] = itemDes;

                if (itemDes.startsWith("behavior:"))
                    info[2] = itemDes;
            }
        }

        return info;
    }

    /**
     * 检查是否需要更新
     */
    public final int checkUpdate(final UpdateHandler updateHandler) {
        final UpdateManager updateManager = getUpdateManager();
        if (updateManager == null) {
            return -5;
        }
        // codes outside the mapped range are reported as -1
        int ret = -1;
        // 0 stays 0, -1 becomes -3, -2 stays -2, and both -3 and -4 become -1.
        switch (updateManager.startCheck(updateHandler)) {
            case -4:
                ret = -1;
                break;
            case -3:
                ret = -1;
                break;
            case -2:
                ret = -2;
                break;
            case -1:
                ret = -3;
                break;
            case 0:
                ret = 0;
                break;

            default:
                break;
        }
        return ret;
    }

    /**
     * 检查并更新库文件
     */
    public final int update(final UpdateHandler handler) {
        final UpdateManager updateManager = getUpdateManager();
        if (updateManager == null) {
            return -5;
        }

        AvScanner scanner = getVirusDetector();
        if (scanner != null) {
            ScanPreloader preloader = new ScanPreloader(scanner);
            preloader.preload();
        }
        int ret = updateManager.startDownload(handler);
        // Positive codes are passed through unmapped; only 0 and the negative codes are remapped
        // as in checkUpdate.
        if(ret > 0) {
            return ret;
        }

        // codes outside the mapped range are reported as -1
        int result = -1;
        // Same mapping as checkUpdate; for example, a download result of -1 is returned as -3.
        switch (ret) {
            case -4:
                result = -1;
                break;
            case -3:
                result = -1;
                break;
            case -2:
                result = -2;
                break;
            case -1:
                result = -3;
                break;
            case 0:
                result = 0;
                break;

            default:
                break;
        }

        return result;
    }


    /**
     * 获取病毒库状态
     */
    public final int stopUpdate() {
        final UpdateManager updateManager = getUpdateManager();
        if (updateManager == null) {
            return -5;
        }
        // The update manager's cancel code is returned unmapped, unlike in checkUpdate and update.
        return updateManager.cancel();
    }




}
