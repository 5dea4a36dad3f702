/*
 * Supplies the SdkInitializer hooks for the scan SDK. The hooks build a KeyCheckedEngine module,
 * decide whether stored data must be wiped, unzip and load libavla.so, and pass paths to the
 * native engine. They also extract asset data and check a token. Finally they start the URL
 * detector and the native engine, and register the scan, url and wifi modules. The native AVLA
 * methods used in initEngine, initModules and loadModule work only after initCore has loaded the
 * library; before that they throw UnsatisfiedLinkError.
 */
package com.cyroza.engine.security;

import android.content.Context;
import android.os.Build;

import com.cyroza.engine.adapter.InitException;
import com.cyroza.engine.adapter.SdkInitializer;
import com.cyroza.engine.report.LogManager;
import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.AvlContext;
import com.cyroza.engine.support.ModuleRegistry;
import com.cyroza.engine.support.PrefsStore;
import com.cyroza.engine.assetdata.DataConfig;
import com.cyroza.engine.assetdata.DataInitializer;
import com.cyroza.engine.assetdata.LibrarySelector;
import com.cyroza.engine.assetdata.PathBuilder;
import com.cyroza.engine.task.KeyCheckedEngine;
import com.cyroza.engine.task.ScanConfig;
import com.cyroza.engine.task.ScanEngine;
import com.cyroza.engine.util.FileUtil;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.util.StringUtils;
import com.cyroza.engine.urldetector.UrlDetector;
import com.cyroza.engine.wifi.WifiDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public final class SecurityInitializer extends SdkInitializer
{
   @Override
   protected final AbstractSdkModule createSdk(AvlContext context)
   {
       // initConfig casts the module back to KeyCheckedEngine, so the module created here must be
       // one.
       KeyCheckedEngine m = new KeyCheckedEngine(context);

       // The result is ignored; when the legacy directory is absent, migration simply returns
       // false.
       migrateLegacyFile(m, "app_avl_url");

       return m;
   }

   // copies data from a legacy directory next to the files dir, then hands that directory to a background task
   private boolean migrateLegacyFile(AbstractSdkModule m, String name)
   {
       File filesDir = m.getContext().getFilesDir();
       // The legacy directory is a sibling of the files directory, inside the same parent
       // directory.
       File file = new File(filesDir.getParent(), name);
       if (!file.exists()) {
           return false;
       }

       if ("".equals(name)) {
           FileUtil.copy(new File(file.getAbsolutePath(), ""), new File(m.getSubDir(""), ""));
       } else if ("app_avl_url".equals(name)) {
           // Copies the "url" entry of the legacy directory into the module's "url" subdirectory.
           FileUtil.copy(new File(file.getAbsolutePath(), "url"), new File(m.getSubDir("url"), "url"));
       }

       String absolutePath = file.getAbsolutePath();
       // LegacyDirTask gets this initializer and the legacy path; it runs on a new thread, so
       // migration returns true without waiting for it.
       new Thread(new LegacyDirTask(this, absolutePath)).start();
       return true;
   }

   @Override
   protected final boolean needsCleanup(AbstractSdkModule m)
   {
       PrefsStore store = m.getPreferences();

       String dataVersion = store.getString("AVLA_DATA_VERSION", "");
       Boolean bLastInitState = store.getBoolean("AVLA_LAST_INIT_STATE");

       // Cleanup is skipped only when the stored data version is at least 1.0.0 and the last init
       // succeeded. For example, "1.2.0" with true gives false, while "1.2.0" with false gives
       // true.
       if (StringUtils.compareVersions(dataVersion, "1.0.0") >= 0 && bLastInitState) {
           return false;
       }

       return true;
   }

   @Override
   protected final void cleanUp(AbstractSdkModule m)
   {
       DataInitializer.clearDirectory(m.getBaseDir());
   }

   // unzips the native libraries unless libavla.so exists for the current version
   @Override
   protected final boolean verifyEnvironment(AbstractSdkModule m)
   {
       String libsDir = m.getLibsDir();
       String libName = "avla";
       PrefsStore store = new PrefsStore(m.getContext());
       String sdkVersion = m.getModuleInfo().getVersion();
       String unzippedVersion = store.getString("unzip_avla_version", "");
       String libFile = new PathBuilder(libsDir).appendFile("libavla.so").toString();

       // Both checks must pass. After an SDK update the recorded version differs, so the libraries
       // are unzipped again even though libavla.so already exists.
       if (new File(libFile).exists() && sdkVersion.equals(unzippedVersion)) {
           return true;
       }

       boolean unzipped = DataInitializer.unzipAssets(m.getContext(), libName, libsDir);
       boolean ret = false;
       if (unzipped) {
           // The assignment sets ret. The version is recorded only after library selection
           // succeeds, so a failed attempt is retried on the next start.
           if (ret = LibrarySelector.selectLibrary(new PathBuilder(libsDir).appendDir("libs").toString(), libsDir)) {
               store.putString("unzip_avla_version", sdkVersion);
           } else {
               Logger.error("initLibs {%s} find native library failed!", libName);
           }
       } else {
           Logger.error("unzip sdk data {%s} failed!", libName);
       }
       return ret;
   }

   /**
    * Returns false without trying when the file is absent. UnsatisfiedLinkError is an Error, not
    * an Exception, so it needs its own catch.
    */
   private static boolean loadNativeLibrary(String filePath, String fileName) {
       boolean ret = false;
       try {
           final File file = new File(filePath, fileName);
           if (file.exists()) {
               String absFilePath = file.getAbsolutePath();
               System.load(absFilePath);
               ret = true;
           }
       } catch (Exception e) {
           ret = false;
           e.printStackTrace();
       } catch (UnsatisfiedLinkError e) {
           ret = false;
           e.printStackTrace();
       }
       return ret;
   }


   @Override
   protected final boolean initCore(AbstractSdkModule m)
   {
       return loadNativeLibrary(m.getLibsDir(), "libavla.so");
   }

   @Override
   protected final boolean initEngine(AbstractSdkModule m)
   {
       String sdkPath = m.getSubDir("");
       String libPath = m.getLibsDir() + File.separator + "";
       String dataPath = m.getLogDir() + File.separator + "";
       String pkgName = m.getModuleInfo().getName();


       // A negative result from setAVLSdkPath means an error; zero or more counts as success.
       int startRet = AVLA.getInstance().setAVLSdkPath(sdkPath, libPath, dataPath, pkgName, Build.VERSION.SDK_INT);

       if (startRet >= 0)
       {
           return true;
       }
       else
       {
           return false;
       }
   }
   @Override
   protected final boolean initConfig(AbstractSdkModule m)
   {
       // Files listed in checkFiles go to the DataConfig as check files, and version.conf goes as
       // the include list. The assets named after the module are extracted into the base
       // directory.
       ArrayList<String> checkFiles = new ArrayList<String>();
       checkFiles.add("av/avl/conf/liscense.conf");
       checkFiles.add("url/url/conf/liscense.conf");
       checkFiles.add("sdk_conf/sdk.conf");
       checkFiles.add("sdk_libs/libavla.so");
       checkFiles.add("sdk_libs/liburl.so");
       checkFiles.add("sdk_libs/liburldetector.so");

       PlatformAdapter extractor = new PlatformAdapter();

       ArrayList<String> versionFiles = new ArrayList<String>();
       versionFiles.add("sdk_conf/version.conf");

       DataConfig config = new DataConfig();
       config.setAssetsFile(m.getModuleName());
       config.setOutputDir(m.getBaseDir());
       config.setIncludeList(versionFiles);
       config.setCheckFiles(checkFiles);
       config.enableNativeLibs();

       boolean ret = DataInitializer.initData(m, extractor, config);

       // Only logs a warning: a disabled engine does not change the returned result.
       if(ret && !((KeyCheckedEngine)m).isEnabled())
       {
           Logger.warn("%s: reload conf failed!", "DefaultSdkInitializer");
       }

       return ret;
   }


   @Override
   protected final boolean initModules(AbstractSdkModule m)
   {
       Context ctx = m.getContext();
       String pkgName = ctx.getPackageName();
       String signature = m.getModuleInfo().getName();
       String apkPath = ctx.getPackageCodePath();
       // Only 1 means a valid token; any other value makes initModules fail.
       int tokenRet = AVLA.getInstance().computeToken(apkPath, pkgName, signature);

       if (tokenRet == 1)
       {
           return true;
       }
       else
       {
           return false;
       }
   }

   @Override
   protected final boolean loadModule(AbstractSdkModule m) throws InitException
   {
       UrlDetector urlDetection = new UrlDetector(m);
       urlDetection.reset();
       int tempRet = urlDetection.initialize();

       // The URL detector starts before the native engine. Error 1007 marks its failure and 1006
       // marks an engine failure, so the code tells which step failed.
       if( tempRet < 0 )
       {
           throw new InitException(1007);
       }

       int startRet = AVLA.getInstance().initEngine();

       if( startRet < 0 )
       {
           throw new InitException(1006);
       }


       // The scan engine is keyed by its own module name, the others by the fixed keys "url" and
       // "wifi".
       HashMap<String, Object> runtimeModules = new HashMap<String, Object>();
       // 1. virus scan engine
       ScanEngine se     = new ScanEngine(m);
       // 2. engine log
       LogManager.init(m);
       // Each log is initialized before it is flushed.
       LogManager.flush();
       // 3. url detector log
       com.cyroza.engine.urldetector.log.Logger.init(urlDetection);
       com.cyroza.engine.urldetector.log.Logger.flush();
       // 4. wifi
       WifiDetector wifiDetection = new WifiDetector(m, new ScanConfig());
       runtimeModules.put(se.getModuleName(), se);
       runtimeModules.put("url", urlDetection);
       runtimeModules.put("wifi", wifiDetection);
       ModuleRegistry.registerModules(runtimeModules);

       // The whitelist loads on a background thread, and loadModule returns true without waiting
       // for it.
       new Thread(new InitTask(se)).start();

       return true;
   }
} /* end of final class SecurityInitializer */
