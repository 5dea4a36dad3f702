/*
 * Runs query, delete and bulk insert against this app's content provider. It targets a table by
 * appending its name as a path segment to the base URI from ProviderUris. The resolver and base
 * URI are captured once, at construction.
 */
package com.cyroza.engine.support;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;

public final class ProviderClient {
    private final Uri authorityUri;
    private final ContentResolver resolver;
    
    public ProviderClient(Context context) {
        resolver = context.getContentResolver();
        authorityUri = ProviderUris.getBaseUri(context);
    }
    
    private Uri buildUri(String provider) {
        return ProviderUris.appendPath(authorityUri, provider);
    }
    
    public final Cursor query(String provider, String selection, String[] selArgs) {
        // A null or empty name makes query return null, and makes delete and bulkInsert return -1,
        // without touching the resolver.
        if (TextUtils.isEmpty(provider))
            return null;
        Uri uri = buildUri(provider);
        // API 16 added the overload that takes a CancellationSignal; older devices use the
        // five-argument form. Both pass a null projection and sort order, so all columns come back
        // in the provider's own order.
        if (Build.VERSION.SDK_INT >= 16)
            return resolver.query(uri, (String[]) null, selection, selArgs, (String) null, (CancellationSignal) null);
        return resolver.query(uri, (String[]) null, selection, selArgs, (String) null);
    }
    
    public final int delete(String provider, String selection, String[] selectionArgs) {
        if (TextUtils.isEmpty(provider))
            return -1;
        Uri uri = buildUri(provider);
        return resolver.delete(uri, selection, selectionArgs);
    }
    
    public final int bulkInsert(String provider, ContentValues[] values) {
        if (TextUtils.isEmpty(provider))
            return -1;
        Uri uri = buildUri(provider);
        return resolver.bulkInsert(uri, values);
    }
}
