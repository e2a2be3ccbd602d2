/*
 * Uses the content provider lifecycle, which Android runs during app startup before any Activity,
 * to initialize the SDK with an application context and register activity lifecycle callbacks.
 * Every data operation is a stub that only logs and returns null or 0.
 */
package com.bradero.ghsdk;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Provides no data; it exists only for its startup hook.
 */
public class InitProvider extends ContentProvider {
    private static final String _prefix = "[init-provider] ";
    private static final String _tag = "GHSDK";

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        Log.d(_tag, _prefix + "onCreate: called");

        // Falls back to the provider's own context only when getApplicationContext returns null.
        // The lifecycle callbacks are registered only if the chosen context is an Application.
        Context context = getContext();
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }

        BradeRoSdkLib.initialize(context);

        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());
        }

        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d(_tag, _prefix + "query: called");
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(_tag, _prefix + "getType: called");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(_tag, _prefix + "insert: called");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d(_tag, _prefix + "delete: called");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d(_tag, _prefix + "update: called");
        return 0;
    }
}
