/*
 * Runs on its own thread: it points the shared ScanWhitelist at the scan engine's subdirectory and
 * then loads it, so setPath must come before load.
 */
package com.cyroza.engine.security;

import com.cyroza.engine.task.BaseScanEngine;
import com.cyroza.engine.whitelist.ScanWhitelist;

final class InitTask implements Runnable
{
    final BaseScanEngine scanEngine;

    InitTask(BaseScanEngine se)
    {
        this.scanEngine = se;
    }

    public final void run()
    {
        String pathName  =  this.scanEngine.getSubDir("");
        ScanWhitelist.getInstance().setPath(pathName);
        ScanWhitelist.getInstance().load();
    }
    
}
