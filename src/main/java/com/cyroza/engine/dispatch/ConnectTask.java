package com.cyroza.engine.dispatch;

final class ConnectTask implements Runnable {
    final UpdateManager owner;
    private final UpdateHandler request;
    
    ConnectTask(UpdateManager manager, UpdateHandler handler) {
        this.owner = manager;
        this.request = handler;
    }
    
    public final void run() {
        try {
        	this.owner.worker.checkEngine(this.request);
        } finally {
        	// Clears the flag and the task, so that a later check can start; the finally block runs
        	// this even when the worker throws.
        	this.owner.checkRunning.set(false);
        	this.owner.checkEnded();
        }
    }
}
