/*
 * Contract for a step that takes an app record and scan options and returns a record.
 */
package com.cyroza.engine.scan;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.security.AVLScanOption;

/**
 * <p>
 * Title: ScanProcessor
 * </p>
 * 扫描处理器接口
 */
public interface ScanProcessor {

	AvAppInfo process(AvAppInfo appInfo, AVLScanOption option);
}
