/*
 * Holds one update's data as plain fields behind getter and setter pairs with no checks, so
 * strings stay null and sizes stay 0 until they are set. Engine and lib fields pair up one to one,
 * except libFileType, which has no engine counterpart.
 */
package com.cyroza.engine.dispatch;

/**
 * What one update downloads and installs: for the engine and the siglib each, its URL, MD5, size,
 * download file and version, and whether it needs the update (both flags start true).
 */
final class UpdateRecord {

    private String libFile;
    private String engineFile;
    private String engineMd5;
    private String engineUrl;
    private String libMd5;
    private String libUrl;
    private String libFileType;
    private String libVersion;
    private String engineVersion;
    private long engineSize;
    private long libSize;
    private boolean engineUpdate = true;
    private boolean libUpdate = true;

    public final String getEngineUrl() {
        return engineUrl;
    }

    public final void setEngineUrl(String engineUrl) {
        this.engineUrl = engineUrl;
    }

    public final String getEngineMd5() {
        return engineMd5;
    }

    public final void setEngineMd5(String engineMd5) {
        this.engineMd5 = engineMd5;
    }

    public final String getEngineVersion() {
        return engineVersion;
    }

    public final void setEngineVersion(String engineVersion) {
        this.engineVersion = engineVersion;
    }

    public final long getEngineSize() {
        return engineSize;
    }

    public final void setEngineSize(long engineSize) {
        this.engineSize = engineSize;
    }

    public final String getEngineFile() {
        return engineFile;
    }

    public final void setEngineFile(String engineFile) {
        this.engineFile = engineFile;
    }

    public final boolean isEngineUpdate() {
        return engineUpdate;
    }

    public final void setEngineUpdate(boolean engineUpdate) {
        this.engineUpdate = engineUpdate;
    }

    public final String getLibUrl() {
        return libUrl;
    }

    public final void setLibUrl(String libUrl) {
        this.libUrl = libUrl;
    }

    public final String getLibMd5() {
        return libMd5;
    }

    public final void setLibMd5(String libMd5) {
        this.libMd5 = libMd5;
    }

    public final String getLibVersion() {
        return libVersion;
    }

    public final void setLibVersion(String libVersion) {
        this.libVersion = libVersion;
    }

    public final long getLibSize() {
        return libSize;
    }

    public final void setLibSize(long libSize) {
        this.libSize = libSize;
    }

    public final String getLibFile() {
        return libFile;
    }

    public final void setLibFile(String libFile) {
        this.libFile = libFile;
    }

    public final String getLibFileType() {
        return libFileType;
    }

    public final void setLibFileType(String libFileType) {
        this.libFileType = libFileType;
    }

    public final boolean isLibUpdate() {
        return libUpdate;
    }

    public final void setLibUpdate(boolean libUpdate) {
        this.libUpdate = libUpdate;
    }
}
