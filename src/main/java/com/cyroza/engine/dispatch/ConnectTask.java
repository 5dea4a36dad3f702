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
        	// Clearing the flag before calling tryCheck lets that call start a new check; the
        	// finally block runs this even when the worker throws.
        	this.owner.checkRunning.set(false);
        	this.owner.tryCheck();
        }
    }
}
