package com.cyroza.engine.task;

import com.cyroza.engine.adapter.SdkEnvironment;
import com.cyroza.engine.security.AVLA;
import com.cyroza.engine.support.AvlContext;

/**
 * Concrete SDK environment that uses the AVLA key check to determine its level.
 */
public final class KeyCheckedEngine extends SdkEnvironment {
	public KeyCheckedEngine(AvlContext context) {
		super(context);
	}

	/**
	 * The level is the raw key-check result.
	 */
	@Override
	public final int getLevel() {
		return AVLA.checkKey();
	}
}
