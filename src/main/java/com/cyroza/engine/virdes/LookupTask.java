/*
 * Runs on the shared executor to fetch a virus description from the web and store it in the SQLite
 * cache, where later getVirDes calls find it.
 */
package com.cyroza.engine.virdes;

import java.util.Map;

// Fetches the description online and caches it in the database.
final class LookupTask implements Runnable {
    final String virusName;
    final VirDesManager owner;

    LookupTask(VirDesManager virDesManager, String virusName) {
        this.owner = virDesManager;
        this.virusName = virusName;
    }

    @Override
    public final void run() {
        Map<String, String> descriptions = new VirDesSource(this.owner, this.owner.sdkModule).fetchWebVirDes(this.virusName);
        // fetchWebVirDes returns an empty map on any failure, so a failed fetch writes nothing.
        if (!descriptions.isEmpty()) {
            VirDesDb db = VirDesDb.getInstance(this.owner.sdkModule.getContext());
            db.saveDescription(descriptions, this.virusName);
            db.close();
        }
    }
}
