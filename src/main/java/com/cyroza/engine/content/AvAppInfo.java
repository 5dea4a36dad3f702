package com.cyroza.engine.content;

/**
 * One scanned item: the file or installed package and the verdict the engine gave for it.
 */
public final class AvAppInfo {

    /**
     * All fields start as null, 0 or false. ScanResultStore fills only the option hash, file hash,
     * virus name and danger level from a stored row.
     */
    private String path;
    private String packageName;
    private String appName;
    private String virusName;
    private int dangerLevel;
    private boolean archive;
    /**
     * Read back through getCacheKey, which ScanResultStore uses both as the bucket key and as the
     * option_hash column.
     */
    private String optionHash;
    private String fileHash;
    /**
     * Saved with each verdict; a stored row is loaded again only for the same siglib and engine
     * version.
     */
    private String sigLibVersion;
    private String engineVersion;
    private String signatureMd5;
    private boolean systemApp;
    private long lastModified;
    private long firstInstallTime;
    private int versionCode;
    private String versionName;

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getAppName() {
        return appName;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final String getVirusName() {
        return virusName;
    }

    public final void setVirusName(String virusName) {
        this.virusName = virusName;
    }

    public final int getDangerLevel() {
        return dangerLevel;
    }

    public final void setDangerLevel(int dangerLevel) {
        this.dangerLevel = dangerLevel;
    }

    public final void setArchive(boolean archive) {
        this.archive = archive;
    }

    /**
     * The hash of the scan options; cached verdicts are bucketed by it.
     */
    public final String getCacheKey() {
        return optionHash;
    }

    /**
     * A different value puts the item in a different cache bucket the next time it is saved and
     * loaded.
     */
    public final void setOptionHash(String optionHash) {
        this.optionHash = optionHash;
    }

    public final String getFileHash() {
        return fileHash;
    }

    public final void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public final String getSigLibVersion() {
        return sigLibVersion;
    }

    public final void setSigLibVersion(String sigLibVersion) {
        this.sigLibVersion = sigLibVersion;
    }

    public final String getEngineVersion() {
        return engineVersion;
    }

    public final void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public final void setSignatureMd5(String signatureMd5) {
        this.signatureMd5 = signatureMd5;
    }

    public final void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public final void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public final void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
