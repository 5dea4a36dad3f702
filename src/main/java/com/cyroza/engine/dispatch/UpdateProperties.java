/*
 * Reads update metadata from a Properties table: is_new, version, real_update_url, file_size and
 * file_md5, each trimmed. A missing or empty key throws ConfException through sneakyThrow, so it
 * escapes without a throws clause. A caller that wants to recover has to catch ConfException even
 * though no signature names it.
 */
package com.cyroza.engine.dispatch;

import android.text.TextUtils;

import com.cyroza.engine.dispatch.error.ConfException;
import com.cyroza.engine.util.Logger;

import java.util.Properties;

public final class UpdateProperties extends Properties {

    public final boolean isNew() {
        String property = getProperty("is_new");
        if (TextUtils.isEmpty(property)) {
            throw sneakyThrow(new ConfException("is_new can't be found"));
        }
        // Only "0" gives false; "1" and any other non-empty value, such as "yes", give true.
        return property.trim().equals("1") ? true : (!property.trim().equals("0"));
    }

    public final String getVersion() {
        String property = getProperty("version");
        if (TextUtils.isEmpty(property)) {
            throw sneakyThrow(new ConfException("version can't be found"));
        }
        return property.trim();
    }

    public final String getRealUpdateUrl() {
        String property = getProperty("real_update_url");
        if (TextUtils.isEmpty(property)) {
            throw sneakyThrow(new ConfException("real_update_url can't be found"));
        }
        return property.trim();
    }

    public final long getFileSize() {
        String property = getProperty("file_size");
        if (TextUtils.isEmpty(property)) {
            throw sneakyThrow(new ConfException("file_size can't be found"));
        }
        // An unparsable size such as "12kb" is logged and read as 0 rather than thrown.
        long j = 0;
        try {
            j = Long.parseLong(property.trim());
        } catch (NumberFormatException e) {
            Logger.error("getFileSize meets exception", e);
        }
        return j;
    }

    public final String getFileMd5() {
        String property = getProperty("file_md5");
        if (TextUtils.isEmpty(property)) {
            throw sneakyThrow(new ConfException("file_md5 can't be found"));
        }
        return property.trim();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
