/*
 * Lowercases the name with the US locale and tests it against fixed prefixes, each of which is
 * also lowercased, so the matching ignores case.
 */
package com.cyroza.engine.util;

import android.text.TextUtils;

import java.util.Locale;

public final class ThreatNameClassifier {
	
	// 按威胁名前缀分类：恶意类返回1，白名单类及空名返回0，其余返回2
	public static int threatCategory(final String threatName) {
		if (TextUtils.isEmpty(threatName)) {
			return 0;
		}
		final String cleanName = threatName.toLowerCase(Locale.US);
		if (cleanName.startsWith("Trojan".toLowerCase(Locale.US))
				|| cleanName.startsWith("Virus".toLowerCase(Locale.US))
				|| cleanName.startsWith("Worm".toLowerCase(Locale.US))
				|| cleanName.startsWith("AvTest".toLowerCase(Locale.US))
				|| cleanName.startsWith("G-Ware".toLowerCase(Locale.US))) {
			return 1;
		} else {
			// These are pure prefix tests: "RiskWare/Android.MTracker.a1" gives 0, while
			// "RiskWare/Android.MTracker.b" gives 2.
			if (cleanName.startsWith("RiskWare/Android.MTracker.a"
							.toLowerCase(Locale.US))
					|| cleanName.startsWith("White".toLowerCase(Locale.US))) {
				return 0;
			} else {
				return 2;
			}
		}
	}
}
