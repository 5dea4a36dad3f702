package com.cyroza.engine.wifi2;

import java.util.Locale;

/**
 * MAC address prefixes (OUI) of common router vendors.
 */
public final class MacPrefixTable {

    /**
     * Upper case and colon-separated, 8 characters each, because lookups compare the first 8
     * characters exactly.
     */
    private static final String[] PREFIXES = {
            "00:0F:E2", // H3C
            "00:E0:FC",
            "00:09:5B",
            "00:05:5D",
            "00:14:BF",
            "00:1D:60",
            "50:C7:BF",
            "64:09:80",
    };

    public static boolean containsPrefix(String mac) {
        // Anything shorter than 8 characters can't hold a prefix.
        if (mac == null || mac.length() < 8) {
            return false;
        }
        // Upper-cased so the match ignores case; "00-0f-e2" with hyphens still doesn't match.
        String prefix = mac.substring(0, 8).toUpperCase(Locale.US);
        for (String known : PREFIXES) {
            if (known.equals(prefix)) {
                return true;
            }
        }
        return false;
    }
}
