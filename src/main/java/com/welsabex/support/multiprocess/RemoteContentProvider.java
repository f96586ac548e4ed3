/*
 * ContentProvider used only for its call method: every call is forwarded unchanged to
 * RemoteTaskManager.call, while delete, getType, insert, query and update do nothing and return 0
 * or null.
 */
package com.welsabex.support.multiprocess;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RemoteContentProvider extends ContentProvider {

    @Nullable
    @Override
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        // The provider's call method runs in the provider's own process and can be reached from
        // other processes through a ContentResolver, so requests from another process enter here.
        return RemoteTaskManager.call(method, arg, extras);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; there is no state to set up.
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection
            , @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
