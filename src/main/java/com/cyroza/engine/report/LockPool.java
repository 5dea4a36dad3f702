/*
 * Hands out two separate locks. One guards local log-file writes and uploads of untagged files;
 * the other guards uploads of files under the log-tag directory.
 */
package com.cyroza.engine.report;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

final class LockPool {

    private static WeakReference fileLockRef;
    private static WeakReference netLockRef;
    private static Lock fileLock;
    private static Lock netLock;

    /**
     * Tries up to three times to read a lock from the weak reference, replacing the reference when
     * it has been cleared. Only if every try finds nothing is a strongly held ReentrantLock
     * created and cached, and that lock is then returned on all later calls. Class-level
     * synchronization stops two threads from creating locks at once.
     */
    public static synchronized Lock getFileLock() {
        if (fileLock != null) {
            return fileLock;
        }
        Lock lock = null;
        for (int i = 0; i < 3; i++) {
            if (fileLockRef == null || fileLockRef.get() == null) {
                fileLockRef = createLockRef();
            }
            lock = (Lock) fileLockRef.get();
            if (lock != null) {
                break;
            }
            (new Object[1])[0] = i;
        }
        if (lock == null) {
            fileLock = new ReentrantLock();
            return fileLock;
        } else {
            return lock;
        }
    }

    /**
     * Uses the same scheme as getFileLock, with its own reference and its own fallback.
     */
    public static synchronized Lock getNetLock() {
        if (netLock != null) {
            return netLock;
        }
        Lock lock = null;
        for (int i = 0; i < 3; i++) {
            if (netLockRef == null || netLockRef.get() == null) {
                netLockRef = createLockRef();
            }
            lock = (Lock) netLockRef.get();
            if (lock != null) {
                break;
            }
            (new Object[1])[0] = i;
        }
        if (lock == null) {
            netLock = new ReentrantLock();
            return netLock;
        } else {
            return lock;
        }
    }

    private static WeakReference createLockRef() {
        return new WeakReference(new ReentrantLock());
    }
}
