/*
 * Turns an image Uri into a path on the device's file system in one of three ways. A file Uri
 * gives its own path. A document Uri from external storage or from the media provider is mapped
 * through its document id. Any other content Uri is looked up in the media store's DATA column.
 * Every failure, thrown or not, ends in null, and exceptions are logged.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image Uri into a file path, or null when the Uri names no file on this device.
 */
public class FilePathResolver {

    /**
     * A document Uri also has the content scheme, so the document branch has to run before the
     * generic content lookup, or the document id would never be parsed.
     */
    public static String getPath(Context context, Uri uri) {
        try {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
            if (DocumentsContract.isDocumentUri(context, uri)) {
                // The document id is split on its colons. split[0] is the storage volume or media
                // type, and split[1] is the rest, so both authorities below need at least two
                // parts.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    // "primary:Pictures/a.jpg" is a path on the primary external storage
                    if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                }
                // A media id that is not a number makes Long.parseLong throw, which the outer
                // catch logs before it returns null.
                if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                    // "image:42" is row 42 of the media store's images
                    Uri contentUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
                    return queryDataColumn(context, contentUri);
                }
                return null;
            }
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                return queryDataColumn(context, uri);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Try-with-resources closes the cursor on every return path, and a null cursor from query
        // is simply skipped.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex gives -1 when the provider has no DATA column, which ends in
                // null.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
}
