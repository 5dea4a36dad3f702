/*
 * Scanner module, named "av", that scans an app record's file path through AVLA. It stores the
 * returned name on the record, together with the category ThreatNameClassifier derives from that
 * name. It also creates a single UpdateManager lazily and keeps it.
 */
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

	private UpdateManager updateManager;

	public AvScanner(AbstractSdkModule module) {
		super(module);
	}

	@Override
	public String getModuleName() {
		return "av";
	}

	@Override
	public final AvAppInfo process(AvAppInfo appInfo, AVLScanOption option) {
		String virusName = AVLA.getInstance().scan(appInfo.getPath(),
				option);
		// The danger level is derived only from the returned name string.
		int dangerLevel = ThreatNameClassifier.threatCategory(virusName);
		appInfo.setVirusName(virusName);
		appInfo.setDangerLevel(dangerLevel);
		return appInfo;
	}

	/**
	 * The first call decides the manager's source: this scanner when updateEvent is null,
	 * otherwise the event. Later calls return that same manager and ignore their argument.
	 */
	public synchronized UpdateManager getUpdateManager(UpdateTaskBase updateEvent) {
		if (updateManager == null) {
			if (updateEvent == null) {
				updateManager = new UpdateManager(this);
			} else {
				updateManager = new UpdateManager(updateEvent);
			}
		}
		return updateManager;
	}
}
