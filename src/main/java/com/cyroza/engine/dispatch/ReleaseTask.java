package com.cyroza.engine.dispatch;

final class ReleaseTask implements Runnable {
    final UpdateManager owner;
    private final UpdateHandler request;

    ReleaseTask(UpdateManager manager, UpdateHandler handler) {
        this.owner = manager;
        this.request = handler;
    }

    public final void run() {
        try {
        	this.owner.worker.update(this.request);
        } finally {
        	// Clears the flag and the task, so that a later update can start; the finally block runs
        	// this even when the worker throws.
        	this.owner.syncRunning.set(false);
        	this.owner.downloadEnded();
        }
    }
}
