/*
 * Holds the settings that DataInitializer.initData reads: the asset archive name, the output
 * directory, two path lists, the native-library flag, extra paths and a version map. Every member
 * is a plain field accessor with no checks or copies.
 */
package com.cyroza.engine.assetdata;

import java.util.List;
import java.util.Map;

public final class DataConfig
{
    private String assetsFile;
    private String outputDir;
    private List includeList;
    private List checkFiles;
    /**
     * Only ever set to true, through enableNativeLibs; nothing here clears it once it is set.
     */
    private boolean needsNativeLibs;
    private ExtraPaths extraPaths;
    /**
     * Version strings keyed "av", "url", "opt", "fin" and "conf". When this map is non-empty,
     * initData compares against it instead of against version files on disk.
     */
    private Map versionInfo;

	public final String getAssetsFile()
    {
        return assetsFile;
    }

	public final void setAssetsFile(String s)
    {
        assetsFile = s;
    }

	public final String getOutputDir()
    {
        return outputDir;
    }

	public final void setOutputDir(String s)
    {
        outputDir = s;
    }

	public final List getIncludeList()
    {
        return includeList;
    }

	public final void setIncludeList(List list)
    {
        includeList = list;
    }

	public final List getCheckFiles()
    {
        return checkFiles;
    }

	public final void setCheckFiles(List list)
    {
        checkFiles = list;
    }

	public final boolean isNativeLibs()
    {
        return needsNativeLibs;
    }

	public final void enableNativeLibs()
    {
        needsNativeLibs = true;
    }

	public final ExtraPaths getExtraPaths()
    {
        return extraPaths;
    }

	public final void setExtraPaths(ExtraPaths paths)
    {
        extraPaths = paths;
    }

	public final Map getVersionInfo()
    {
        return versionInfo;
    }

	public final void setVersionInfo(Map map)
    {
        versionInfo = map;
    }
}
