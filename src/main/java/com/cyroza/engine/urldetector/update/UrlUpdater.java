/*
 * Supplies the update framework with url-module specifics: config keys for the engine, signature
 * library and channel, version queries, and installation of signed packages. Each operation looks
 * up the detector registered as "url" rather than using the constructor's module. When no detector
 * is registered, it logs and fails with -1 or null. Report records and flushing go to the url
 * module's own logger.
 */
package com.cyroza.engine.urldetector.update;

import android.text.TextUtils;

import com.cyroza.engine.dispatch.DefaultUpdateConfig;
import com.cyroza.engine.report.message.LogRecord;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.urldetector.UrlDetector;
import com.cyroza.engine.util.Logger;

public final class UrlUpdater extends DefaultUpdateConfig {
    public UrlUpdater(SdkModule module) {
        super(module);
    }

    @Override
    public final int installPackage(String path, String version) {
        // Unsigned installation returns -1 for any input.
        return -1;
    }

    @Override
    public final int installPackageWithSign(String root, String signFilePath, String packageType) {
        int i = 0;
        int pkgType;
        // 1: zip, 2: tar, 3: anything else
        if (!TextUtils.isEmpty(packageType)) {
            if ("zip".equalsIgnoreCase(packageType)) {
                pkgType = 1;
            } else if ("tar".equalsIgnoreCase(packageType)) {
                pkgType = 2;
            } else {
                pkgType = 3;
            }
        } else {
            pkgType = 3;
        }
        UrlDetector module = (UrlDetector) ModuleRegistry.getModule("url");
        if (module == null) {
            Logger.log("urlDetector is null in updateSiglib");
            return -1;
        } else if (module.updateUrlLib(root, signFilePath, pkgType) >= 0) {
            i = 1;
        } else {
            return -1;
        }
        return i;
    }

    @Override
    public final String getEngineVersion() {
        UrlDetector module = (UrlDetector) ModuleRegistry.getModule("url");
        if (module != null) {
            return module.getEngineVersion();
        }
        Logger.log("urlDetector is null in updateSiglib->getEngineVersion");
        return null;
    }

    @Override
    public final String getSigLibVersion() {
        UrlDetector module = (UrlDetector) ModuleRegistry.getModule("url");
        if (module != null) {
            return module.getSiglibVersion();
        }
        Logger.log("urlDetector is null in updateSiglib->getSiglibVersion");
        return null;
    }

    /**
     * The channel key here matches the one ChannelConfig.getChannel reads.
     */
    @Override
    protected final String getEngineUrlKey() {
        return "url.updateUrl.engine";
    }

    @Override
    protected final String getSigLibUrlKey() {
        return "url.updateUrl.siglib";
    }

    @Override
    protected final String getChannelKey() {
        return "url.channel";
    }

    @Override
    public final void flushLogs() {
        com.cyroza.engine.urldetector.log.Logger.flush();
    }

    @Override
    public final void saveReport(LogRecord log) {
        com.cyroza.engine.urldetector.log.Logger.log(log);
    }
}
