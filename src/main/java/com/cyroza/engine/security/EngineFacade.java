package com.cyroza.engine.security;

import android.content.Context;

import com.cyroza.engine.adapter.BatchScanAdapter;
import com.cyroza.engine.adapter.UrlAdapter;
import com.cyroza.engine.adapter.WifiAdapter;
import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.task.ScanEventHandler;
import com.cyroza.engine.dispatch.UpdateHandler;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton facade over the scan engine.
 */
public final class EngineFacade
{

   private static volatile AtomicBoolean initialized = new AtomicBoolean(false);

   public static final EngineFacade getInstance() {
       return EngineFacadeHolder.instance;
   }
   
    // initializes the SDK once; later calls return 0
    public static int initialize(Context ctx) {
        if( initialized.get() ) {
            return 0;
        }

        final int ret = (new SecurityInitializer()).init(ctx);
        if( ret == 0 ) {
            initialized.set(true);
        }

        return ret;
    }

   private final BatchScanAdapter engine;
   private final UrlAdapter handler;
   private final WifiAdapter listener;

   EngineFacade()
   {
       this.engine = new BatchScanAdapter();
       this.handler = new UrlAdapter();
       this.listener = new WifiAdapter();
   }

   public final int scanItem( UpdateHandler item ) {
       return this.engine.runUpdatingScan(item);
   }

   public final int checkItem( UpdateHandler item ) {
       return this.engine.runScan(item);
   }

   /**
    * @see "get engine state"
    * @return
    */
   public final int getEngineState()
   {
       return engine.getDatabaseState();
   }

   /**
    * @see "get engine signature version"
    * @return
    */
   public final String getSignatureVersion()
   {
       return engine.getEngineVersion2();
   }

   /**
    * @see "get engine db version"
    * @return
    */
   public final String getDatabaseVersion()
   {
       return engine.getSigLibVersion2();
   }

   /**
    * @see " scan application by path "
    * @param sourceDir
    * @param option
    * @return AvAppInfo
    */
   public final AvAppInfo scanApp(String sourceDir, AVLScanOption option)
   {
       return engine.scanPath(sourceDir, option);
   }

   /**
    * @see " scan application by path "
    * @param context
    * @param sourceDir
    * @param option
    * @return AvAppInfo
    */
   public final AvAppInfo scanAppWithContext(Context context, String sourceDir, AVLScanOption option)
   {
       return this.engine.scanInstalledPackage(context, sourceDir, option);
   }

   /**
    * @see " get sign & certificate hash "
    * @param sourceDir
    * @return String array
    */
   public final String[] getCertHashes(String sourceDir)
   {
       return this.engine.getVirusDescription(sourceDir);
   }

   /**
    * @see " scan the given paths "
    * @param eventHandler
    * @param option
    * @param list
    * @param noneBlockingMode
    * @return result code
    */
   public final int scanFiles(ScanEventHandler eventHandler, AVLScanOption option, List<String> list, int noneBlockingMode)
   {
       return this.engine.scanDirectory(eventHandler, option, list, noneBlockingMode);
   }

   /**
    * @see " scan by the range in the options "
    * @param eventHandler
    * @param option
    * @param noneBlockingMode
    * @return result code
    */
   public final int scanFilesByRange(ScanEventHandler eventHandler, AVLScanOption option, int noneBlockingMode)
   {
       return this.engine.scanAll(eventHandler, option, noneBlockingMode);
   }

   
   /**
    * @see " release "
    * @return integer
    */
   public final int release()
   {
       return engine.stopScan();
   }
} /* end final class */
