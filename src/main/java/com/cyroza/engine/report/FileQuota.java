/*
 * Decides whether a log file may be uploaded, and is told after each successful upload.
 */
package com.cyroza.engine.report;

import java.io.File;

public interface FileQuota {

    boolean canSend(File file);

    void recordSent(File file);
}
