package com.cyroza.engine.scan;

/**
 * <p>
 * Title: RuntimeFlags
 * </p>
 * 为true时读取包信息会同时请求签名
 */
public final class RuntimeFlags {

	/**
	 * Private and only read, so package queries pass flag 0.
	 */
	private static boolean enabled = false;

	public static boolean isEnabled() {
		return enabled;
	}

}
