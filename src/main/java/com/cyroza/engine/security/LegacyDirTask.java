package com.cyroza.engine.security;

import com.cyroza.engine.util.FileUtil;

/**
 * Removes a legacy data directory once its contents have been copied into the SDK's base dir.
 */
final class LegacyDirTask implements Runnable {
    final SecurityInitializer owner;
    private final String path;

    LegacyDirTask(SecurityInitializer owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public final void run() {
        // Deletes the whole directory, so running it before the copy finishes loses data that was
        // not yet copied.
        FileUtil.deleteFile(path);
    }
}
