/*
 * Shares one single-thread executor, so queued description lookups run one at a time.
 */
package com.cyroza.engine.virdes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class ExecutorHolder {

    static final ExecutorService executor = Executors.newFixedThreadPool(1);

}
