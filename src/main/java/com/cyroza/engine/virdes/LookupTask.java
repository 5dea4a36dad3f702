package com.cyroza.engine.virdes;

import java.util.Map;

// Fetches the description online and caches it in the database.
final class LookupTask implements Runnable {
    final String virusName;
    final VirDesManager owner;

    LookupTask(VirDesManager virDesManager, String str) {
        this.owner = virDesManager;
        this.virusName = str;
    }

    @Override
    public final void run() {
        Map<String, String> fetchWebVirDes = new VirDesSource(this.owner, this.owner.sdkModule).fetchWebVirDes(this.virusName);
        if (!fetchWebVirDes.isEmpty()) {
            VirDesDb instance = VirDesDb.getInstance(this.owner.sdkModule.getContext());
            instance.saveDescription(fetchWebVirDes, this.virusName);
            // Closes only if no other query or save is in progress.
            instance.close();
        }
    }
}
