/*
 * Base runnable for the detector's pool tasks: run() performs the subclass check, then the task
 * that brings the shared counter to zero shuts the pool down and closes the run.
 */
package com.cyroza.engine.wifi;

import com.cyroza.engine.report.LogManager;

abstract class DetectionTask implements Runnable {
    final WifiDetector detector;

    DetectionTask(WifiDetector detector) {
        this.detector = detector;
    }
    
    @Override
    public void run() {
        performCheck();
        
        // 最后一个任务结束时收尾并上报结果
        if (detector.taskCounter.decrementAndGet() == 0) {
            if (detector.executor != null) {
                detector.executor.shutdownNow();
            }
            
            // A stopped run was reported by stop().
            if (!detector.stopped) {
                LogManager.report(detector.resultReporter);
            }
            
            // Code 5 is the finish message; it is posted only for a run that was not stopped,
            // since stop() posts code 6 itself.
            if (detector.handler != null && !detector.stopped) {
                detector.handler.sendEmptyMessage(5);
            }
        }
    }
    
    protected abstract void performCheck();
}
