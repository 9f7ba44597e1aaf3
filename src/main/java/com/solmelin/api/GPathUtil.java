/*
 * Resolves a URI to a file path by its kind: a file URI gives its path, a document URI is split by
 * provider, and any other content URI is queried directly. Each content-provider lookup goes
 * through getDataColumn, which reads the DATA column of the first row. Any case it cannot resolve
 * ends in null.
 */
package com.solmelin.api;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked content URI into the path of its file, for the web pages that upload a file
 * before Lollipop (where a page receives a file: URI).
 */
public class GPathUtil {

    /** The file path behind uri, or null when the provider does not tell it. */
    @SuppressLint("NewApi")
    public static String getRealPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document URIs need API 19, and this guard keeps older devices away from the
        // DocumentsContract calls.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            // a document id is "<volume or type>:<id>"
            String[] id = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path: "primary:DCIM/a.jpg" becomes the
                // external storage directory plus "/DCIM/a.jpg", and other volumes give null.
                return "primary".equalsIgnoreCase(id[0]) && id.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + id[1] : null;
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // The last part of the id is parsed as the numeric download id and appended to the
                // public downloads URI.
                Uri download = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id[id.length - 1]));
                return getDataColumn(context, download, null, null);
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && id.length > 1) {
                // The id's type picks the media table, with images for any type other than video
                // or audio; id[1] is then matched against _id.
                Uri media = "video".equals(id[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(id[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, media, "_id=?", new String[]{id[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // moveToFirst is false for an empty result, which falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            // A failing query is logged and gives null instead of throwing to the caller.
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return with the column
            // value.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
