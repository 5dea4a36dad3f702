package com.cyroza.engine.security;

/**
 * Native engine entry points used to scan APKs on the device.
 * A single shared instance is used.
 */
public class AVLA extends NativeUtils {
    private static final String TAG = "";
    private static final String DEFAULT_LIBNAME = "";

    public static AVLA getInstance() {
        return AVLAHolder.instance;
    }

    public static native int checkKey();
    
    /*
	 * Function : computeToken
	 * Param : apkPath - code path of the host package
	 * Param : packageName - host package name
	 * Param : signature - value taken from the SDK module info
	 * Return : 1 means the token is valid
	 */
    public synchronized native int computeToken(String apkPath, String packageName, String signature);

    /**
     * use default library name
     * @param libPath library directory
     * @param dataPath data directory
     * @param androidsdk Android SDK level
     * @return result code from the native side
     */
    protected synchronized int setAVLLibPath(String libPath, String dataPath, int androidsdk) {
        return setAVLLibPath(libPath, DEFAULT_LIBNAME, dataPath, androidsdk);
    }

    /**
     * @param libPath
     * @param libName
     * @param dataPath
     * @param androidsdk
     * @return result code from the native side
     */
    protected synchronized native int setAVLLibPath(String libPath, String libName, String dataPath, int androidsdk);

    /*
     * Function : setSDKPath  
     * Param : configPath
     * Param : libPath
     * Param : dataPath
     * Param : pkgName
     * Param : Android SDK level
     * Return : error code, < 0 means error
     */
    public synchronized native int setAVLSdkPath(String configPath, String libPath, String dataPath, String pkgName, int androidsdk);

    /**
     * @return sig version
     */
    public native String getSigLibVersion();
 
    /**
     * @return engine version
     */
    public native String getEngineVersion();

    /**
     * @return the result
     */
    public native int installPackage(String packName, int expectedResult, String fileName, String filePath);

    /*
     * Function : getCertHash
     * Param : APK file path
     */
    public native String getCertHash(String apkFile);

    /*
     * Function : getCertFullHash
     * Param : APK file path
     */
    public native String getCertFullHash(String apkFile);

    /*
     * Function : getAPKInfo
     * Param : file path
     */
    public native String getAPKInfo(String file);

    /*
     * Function : scan
     * Param : APK file path
     * Param : scan options
     */
    public native String scan(String apkFile, AVLScanOption lpOption);

    /*
     * Function : officialScan
     * Param : APK file path
     */
    public native int officialScan(String path);

    /**
     * @return 0 or < 0, 0 means success
     */
    public native int initEngine();

    /**
     * @return result code from the native side
     */
    public native int releaseEngine();

    private native int setScanLimit(int maxFileCount, int maxExtractDeep, int maxFileSize);
    
    private native int setDEXScanLimit(int maxCount, int maxDepth, int maxSize, int maxTime);

    /**
     * Applies the configured limits; a group is skipped when any of its values is -1.
     */
    protected void setEngineLimitation(DetectionConfig config) {
    	int maxCheckFile = config.getMaxCheckFile();
    	int maxExtractDeep = config.getMaxExtractDeep();
    	int maxFileSize = config.getMaxFileSize();    	
    	
		int maxCount = config.getDexMaxCount();
		int maxDepth = config.getDexMaxDepth();
		int maxSize = config.getDexMaxSize();
		int maxTime = config.getDexMaxTime();

        int ret1 = 666, ret2 = 666;

        if (maxCheckFile != -1 && maxExtractDeep != -1 && maxFileSize != -1) {         
        	ret1 = setScanLimit(maxCheckFile, maxExtractDeep, maxFileSize);
        }
        	
        if(maxCount != -1 && maxDepth != -1 && maxSize != -1 && maxTime != -1) ret2 = setDEXScanLimit(maxCount, maxDepth, maxSize, maxTime);

        new StringBuilder("").append(ret1).append("").append(ret2); 
    }

    /*
     * Function : analyseAppByEngine
     * Param : APK file path
     */
    public native String analyseAppByEngine(String file);
    

}
