package com.cyroza.engine.scan;

import com.cyroza.engine.content.AvAppInfo;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.security.AVLScanOption;
import com.cyroza.engine.support.AbstractSdkModule;
import com.cyroza.engine.support.SdkModuleDelegate;
import com.cyroza.engine.dispatch.UpdateManager;
import com.cyroza.engine.dispatch.UpdateTaskBase;
import com.cyroza.engine.util.ThreatNameClassifier;

/**
 * AvScanner
 */
public class AvScanner extends SdkModuleDelegate implements ScanProcessor {

	private UpdateManager engine;

	public AvScanner(AbstractSdkModule module) {
		super(module);
	}

	@Override
	public String getModuleName() {
		return "av";
	}

	@Override
	public final AvAppInfo process(AvAppInfo appInfo, AVLScanOption option) {
		String scanString = AVLA.getInstance().scan(appInfo.getPath(),
				option);
		int java_type = ThreatNameClassifier.threatCategory(scanString);
		appInfo.setVirusName(scanString);
		appInfo.setDangerLevel(java_type);
		return appInfo;
	}

	public synchronized UpdateManager getEngine(UpdateTaskBase updateEvent) {
		if (engine == null) {
			if (updateEvent == null) {
				engine = new UpdateManager(this);
			} else {
				engine = new UpdateManager(updateEvent);
			}
		}
		return engine;
	}
}
