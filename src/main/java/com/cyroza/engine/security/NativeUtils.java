package com.cyroza.engine.security;

import android.content.res.AssetManager;

import java.util.List;

/**
 * Native helper functions.
 */
public class NativeUtils {
	/*
	 * Function : getCpuPlatform
	 * Param : NONE
	 * Return : An String object contains cpu abi
	 */
    public native String getCpuPlatform();
	
	/*
	 * Function : getLocalUID
	 * Param : NONE
	 * Return : An String object contains uid
	 */
    public native String getLocalUID();

	/*
     * Function : getFileMD5
     * Param : file path
     * Param : bit size
     * Return : An String object contains the md5
     */
    public native String getFileMD5(String fileName, int bit);
    
	/*
     * Function : getStringMD5
     * Param : a buffer to calculate md5
     * Param : bit size
     * Return : An String object contains the md5
     */
    public native String getStringMD5(String data, int bit); 

    /*
    * Function : unzip helpers
    * Return : error code
    */
    public native int unzipAvllib(String filePath, String dstPath);
    public native int unzipFile(String filePath, String dstPath, List<String> list);
    public native int unzipAssetsFile(String fileName, String txt, String dstPath, List<String> sdkLibrary);
    public native String readAssetsFile(String fileName, String signature, String dataPath);
    
    public native int unzipAssetsFileEfficient(AssetManager mgr, String fileName, String dstPath, List<String> list);
    public native String readAssetsFileEfficient(AssetManager mgr, String fileName, String dirPath);
}
