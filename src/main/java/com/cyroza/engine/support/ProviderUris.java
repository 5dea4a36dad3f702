package com.cyroza.engine.support;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

public final class ProviderUris {
    private static volatile Uri baseUri;
    private static volatile String authority;
    
    private ProviderUris() { }
    
    private static String buildAuthority(String name) {
        // The volatile read skips the lock once the authority is set, and the re-check under the
        // lock stops two threads from both assigning it.
        if (TextUtils.isEmpty(authority)) {
            synchronized (ProviderUris.class) {
                if(TextUtils.isEmpty(authority)) {
                    authority = name.concat(".AVLprovider");
                }
            }
        }
        return authority;
    }
    
    public static String getAuthority(Context context) {
        return TextUtils.isEmpty(authority) ? buildAuthority(context.getPackageName()) : authority;
    }
    
    private static Uri buildBaseUri(String name) {
        if (baseUri != null)
            return baseUri;
        // Built outside the lock, so racing threads may each build a string, but only the first
        // parsed Uri is kept.
        String uriStr = "content://".concat(buildAuthority(name));
        synchronized (ProviderUris.class) {
            if(baseUri == null) {
                baseUri = Uri.parse(uriStr);
            }
        }
        return baseUri;
    }
    
    public static Uri getBaseUri(Context context) {
        return baseUri == null ? buildBaseUri(context.getPackageName()) : baseUri;
    }
    
    /**
     * appendPath encodes the segment, so a name containing a slash stays one path segment.
     */
    public static Uri appendPath(Uri uri, String name) {
        return uri.buildUpon().appendPath(name).build();
    }
}
