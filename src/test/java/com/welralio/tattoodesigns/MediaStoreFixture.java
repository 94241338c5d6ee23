/*
 * Serves media Uris in tests from one static map from id to file. The Scanner shadow and add()
 * register files under increasing ids, and the Provider reads that map to answer queries, open
 * files and delete entries. install() empties the map and registers the provider under the "media"
 * authority. Additions, lookups and deletes all lock on the class, so scans and provider calls
 * share one monitor.
 */
package com.welralio.tattoodesigns;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's media store for the tests: scanning a file on external storage gives it a
 * content://media Uri (other paths, or missing files, give null, as the system scanner does), and
 * the "media" provider answers that Uri with the file, its _data path, and deletes.
 */
final class MediaStoreFixture {

    /**
     * Keyed by the last path segment of each Uri. install() clears entries but not nextId, so ids
     * keep rising and a Uri handed out earlier resolves to nothing.
     */
    private static final Map<Long, File> files = new HashMap<>();
    private static long nextId = 1;

    private MediaStoreFixture() {
    }

    static void install() {
        files.clear();
        Robolectric.setupContentProvider(Provider.class, "media");
    }

    static synchronized Uri add(File file) {
        // A plain prefix match on absolute paths: a file in the app's files dir gives null, and
        // the first file under external storage gets id 1.
        if (!file.exists() || !file.getAbsolutePath().startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            return null;
        }
        long id = nextId++;
        files.put(id, file);
        return Uri.parse("content://media/external/images/media/" + id);
    }

    private static synchronized File fileOf(Uri uri) {
        try {
            // A non-numeric segment throws NumberFormatException and yields null; an unknown id
            // yields null from the map.
            return files.get(Long.parseLong(uri.getLastPathSegment()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Runs synchronously, once per path, before scanFile returns; the callback may receive a
         * null Uri.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                Uri uri = add(new File(path));
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }
    }

    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // An unknown Uri yields a cursor with both columns and zero rows, not null.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            File file = fileOf(uri);
            if (file != null) {
                cursor.addRow(new Object[]{uri.getLastPathSegment(), file.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = fileOf(uri);
            if (file == null) {
                throw new FileNotFoundException(uri.toString());
            }
            // Always opened read-only, whatever mode was asked for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            synchronized (MediaStoreFixture.class) {
                // Drops only the map entry; the file on disk stays. Returns 1 if an entry was
                // removed, else 0.
                return files.remove(Long.parseLong(uri.getLastPathSegment())) != null ? 1 : 0;
            }
        }

        @Override
        public String getType(Uri uri) {
            return "image/*";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
