/*
 * Installs a downloaded package, plainly or with a file type; DefaultUpdateConfig returns 1 or -1.
 */
package com.cyroza.engine.dispatch;

public interface PackageInstaller {

    int installPackage(String path, String version);

    int installPackageWithSign(String path, String version, String fileType);
}
