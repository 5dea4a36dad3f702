package com.cyroza.engine.security;

import com.cyroza.engine.task.ScanEngine2;
import com.cyroza.engine.whitelist.ScanWhitelist;

final class InitTask implements Runnable
{
    final ScanEngine2 engineCallback;

    InitTask(ScanEngine2 se)
    {
        this.engineCallback = se;
    }

    public final void run()
    {
        String pathName  =  this.engineCallback.getSubDir("");
        ScanWhitelist.getInstance().setPath(pathName);
        ScanWhitelist.getInstance().load();
    }
    
}
