package com.cyroza.engine.whitelist;

import com.cyroza.engine.report.message.LogRecord;
import com.cyroza.engine.util.StringUtils;

/**
 * Log line for a file the whitelist kept from the engine: "#SCANSKIP;time;package;path".
 */
public final class ScanErrorEvent extends LogRecord {

    private final String path;
    private final String packageName;

    public ScanErrorEvent(String path, String packageName) {
        this.path = path;
        this.packageName = packageName;
    }

    @Override
    public final String serialize() {
        // Fields follow the class doc's order: package before path, though the constructor takes
        // path first.
        return "#SCANSKIP;" + hexTimestamp() + ';' + StringUtils.sanitizeString(packageName) + ';'
                + StringUtils.sanitizeString(path);
    }
}
