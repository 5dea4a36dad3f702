package com.cyroza.engine.dispatch;

/**
 * Installs an update package; returns 1 on success, -1 otherwise.
 */
public interface PackageInstaller {

    int installPackage2(String apkPath, String packageName);

    int installPackageWithSign(String apkPath, String packageName, String certificateHash);
}
