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

   private final BatchScanAdapter avAdapter;
   private final UrlAdapter urlAdapter;
   private final WifiAdapter wifiAdapter;

   EngineFacade()
   {
       this.avAdapter = new BatchScanAdapter();
       this.urlAdapter = new UrlAdapter();
       this.wifiAdapter = new WifiAdapter();
   }

   public final int update( UpdateHandler handler ) {
       return this.avAdapter.update(handler);
   }

   public final int checkUpdate( UpdateHandler handler ) {
       return this.avAdapter.checkUpdate(handler);
   }

   /**
    * @see "stop the engine and siglib update"
    * @return
    */
   public final int stopUpdate()
   {
       return avAdapter.stopUpdate();
   }

   /**
    * @see "get engine version"
    * @return
    */
   public final String getEngineVersion()
   {
       return avAdapter.getEngineVersion();
   }

   /**
    * @see "get engine db version"
    * @return
    */
   public final String getSigLibVersion()
   {
       return avAdapter.getSigLibVersion();
   }

   /**
    * @see " scan application by path "
    * @param sourceDir
    * @param option
    * @return AvAppInfo
    */
   public final AvAppInfo scanPath(String sourceDir, AVLScanOption option)
   {
       return avAdapter.scanPath(sourceDir, option);
   }

   /**
    * @see " scan an installed application by package name "
    * @param context
    * @param packageName
    * @param option
    * @return AvAppInfo
    */
   public final AvAppInfo scanInstalledPackage(Context context, String packageName, AVLScanOption option)
   {
       return this.avAdapter.scanInstalledPackage(context, packageName, option);
   }

   /**
    * @see " get the description of a virus "
    * @param virusName
    * @return String array
    */
   public final String[] getVirusDescription(String virusName)
   {
       return this.avAdapter.getVirusDescription(virusName);
   }

   /**
    * @see " scan the given paths "
    * @param eventHandler
    * @param option
    * @param list
    * @param noneBlockingMode
    * @return result code
    */
   public final int scanPaths(ScanEventHandler eventHandler, AVLScanOption option, List<String> list, int noneBlockingMode)
   {
       return this.avAdapter.scanPaths(eventHandler, option, list, noneBlockingMode);
   }

   /**
    * @see " scan by the range in the options "
    * @param eventHandler
    * @param option
    * @param noneBlockingMode
    * @return result code
    */
   public final int scanAll(ScanEventHandler eventHandler, AVLScanOption option, int noneBlockingMode)
   {
       return this.avAdapter.scanAll(eventHandler, option, noneBlockingMode);
   }

   
   /**
    * @see " stop the running scan "
    * @return integer
    */
   public final int stopScan()
   {
       return avAdapter.stopScan();
   }
} /* end final class */
