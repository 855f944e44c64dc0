// Stand-in for Firebase Cloud Messaging: FirebaseInitProvider (Firebase core), the manifest provider that initialises the default
// FirebaseApp (platform.FirebaseAppInfo) when the process starts. It serves no data.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import platform.FirebaseAppInfo;

public final class FirebaseInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        FirebaseAppInfo.initializeApp(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
