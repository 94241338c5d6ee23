/*
 * Stores wallpaper image records and category-to-image-path links in a local SQLite database with
 * two tables. Each public method opens the database, does its work and closes it again. The save
 * methods first run a private existence query and then insert or update, so every save is two
 * separate database sessions. The readers turn query rows into an `ImageData` list or a list of
 * path strings. Any schema version change drops and rebuilds both tables.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.objects.ImageData;
import com.google.gson.Gson;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;

import java.util.ArrayList;

public class WallpaperDatabase extends SQLiteOpenHelper {

    private String tag = this.getClass().getSimpleName();

    public WallpaperDatabase(Context context) {
        // Opens the database file `PixelWallpaper` at schema version 2; the framework calls
        // `onCreate` only when the file is new, and calls `onUpgrade` when the stored version
        // differs.
        super(context, "PixelWallpaper", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // `getAllImageData` reads this column order by position (0 id, 1 name, 2 hash, 3 width, 4
        // height), so reordering or inserting columns here would shift every field it fills.
        String CREATE_TABLE = "CREATE TABLE PixelWalls(id INTEGER PRIMARY KEY,name TEXT,hash TEXT,width TEXT,height TEXT)";
        db.execSQL(CREATE_TABLE);
        // A category can own many rows here, and the row id is generated; the table has no unique
        // constraint, so repeated pairs are only kept out by the check in `saveDirectory`.
        String CREATE_TABLE2 = "CREATE TABLE Directory_Walls(id INTEGER PRIMARY KEY AUTOINCREMENT,category_id TEXT,image_path TEXT)";
        db.execSQL(CREATE_TABLE2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change discards all saved rows in both tables and recreates them empty;
        // nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS PixelWalls");
        db.execSQL("DROP TABLE IF EXISTS Directory_Walls");
        onCreate(db);
    }

    /**
     * It opens and closes the database on its own; a query error is logged and reported as false,
     * which sends `saveImageData` down its insert path.
     */
    private boolean isImageDataExists(ImageData imageData) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean exists = false;
        try {
            // `sqlEscapeString` wraps the id in single quotes and doubles any embedded quote, so
            // the id is matched as a text literal inside the WHERE clause.
            String selectQuery = "SELECT id " + " FROM PixelWalls where id=" + DatabaseUtils.sqlEscapeString(imageData.id);
            Logger.logDebug(tag, "isImageDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && (cursor.getCount() > 0)) {
                Logger.logDebug(tag, "isImageDataExists Count:" + cursor.getCount());
                exists = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close();
        return exists;
    }

    /**
     * Acts as an upsert: if the id is already stored, the other four columns are overwritten;
     * otherwise a full row is inserted.
     */
    public void saveImageData(ImageData imageData) {
        Gson parser = new Gson();
        // The JSON is built only for the debug log; nothing stored depends on it.
        String json = parser.toJson(imageData, ImageData.class);
        Logger.logDebug(tag, "saveImageData::" + json);

        if (isImageDataExists(imageData) == false) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", imageData.id);
            values.put("name", imageData.name);
            values.put("hash", imageData.hash);
            values.put("width", imageData.width);
            values.put("height", imageData.height);

            // `insert` returns the new row id, or -1 on failure; a failure is only logged, not
            // thrown.
            long i = db.insert("PixelWalls", null, values);
            if (i != -1) {
                Logger.logDebug(tag, "saveImageData inserted");
            } else {
                Logger.logDebug(tag, "saveImageData failed to insert");
            }
            db.close();
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", imageData.name);
            values.put("hash", imageData.hash);
            values.put("width", imageData.width);
            values.put("height", imageData.height);
            // `update` returns how many rows changed; 0 means no row matched this id, and that is
            // only logged.
            int i = db.update("PixelWalls", values, "id = ?", new String[]{String.valueOf(imageData.id)});
            if (i != 0) {
                Logger.logDebug(tag, "saveImageData updated");
            } else {
                Logger.logDebug(tag, "saveImageData failed to update");
            }
            db.close();
        }
    }

    /**
     * Builds a new `ImageData` per row in query order, and an empty table gives an empty list;
     * unlike the other readers, this method has no try/catch, so a database error reaches the
     * caller.
     */
    public ArrayList<ImageData> getAllImageData() {
        ArrayList<ImageData> imageDataList = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM PixelWalls";
        Cursor cursor = db.rawQuery(selectQuery, null);
        // `moveToFirst` is false for an empty result, which skips the do-while so no row is read
        // from an empty cursor.
        if (cursor.moveToFirst()) {
            do {
                ImageData imageData = new ImageData();
                imageData.id = cursor.getString(0);
                imageData.name = cursor.getString(1);
                imageData.hash = cursor.getString(2);
                imageData.width = cursor.getString(3);
                imageData.height = cursor.getString(4);
                imageDataList.add(imageData);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        Logger.logDebug(tag, "getAllImageDatas imageDataList:" + imageDataList.size());
        return imageDataList;
    }

    /**
     * Returns true only when one row matches both the category id and the exact path; errors are
     * logged and treated as not found.
     */
    private boolean isDirectoryExists(String id, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean exists = false;

        try {
            String selectQuery = "SELECT  * FROM Directory_Walls where category_id=" + DatabaseUtils.sqlEscapeString(id) +
                    " AND image_path = " + DatabaseUtils.sqlEscapeString(name);
            Logger.logDebug(tag, "isDirectoryDataExists:" + selectQuery);
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && (cursor.getCount() > 0)) {
                Logger.logDebug(tag, "isDirectoryDataExists Count:" + cursor.getCount());
                exists = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        db.close();
        return exists;
    }

    /**
     * Stores a category/path pair only if that exact pair is absent, so two identical calls leave
     * one row; an existing pair is left untouched because there is no update branch.
     */
    public void saveDirectory(String id, String name) {
        Logger.logDebug(tag, "category_id::" + id);
        Logger.logDebug(tag, "image_path::" + name);

        if (isDirectoryExists(id, name) == false) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("category_id", id);
                values.put("image_path", name);

                long i = db.insert("Directory_Walls", null, values);
                if (i != -1) {
                    Logger.logDebug(tag, "saveDirectoryData inserted");
                } else {
                    Logger.logDebug(tag, "saveDirectoryData failed to insert");
                }
                db.close();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Any exception, including one from opening the database, is logged, and the paths gathered up
     * to that point are returned, possibly none.
     */
    public ArrayList<String> getDirectoryImagePaths(String id) {
        ArrayList<String> directoryDataArrayList = new ArrayList<>();

        try {
            String selectQuery = "SELECT  * FROM Directory_Walls where category_id=" + DatabaseUtils.sqlEscapeString(id);
            Logger.logDebug(tag, "selectQuery:" + selectQuery);
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{});
            Logger.logDebug(tag, "cursor:" + cursor.getCount());

            if (cursor.moveToFirst()) {
                do {
                    // Looking the column up by name means this read does not depend on the column
                    // order in `onCreate`.
                    String imagePath = cursor.getString(cursor.getColumnIndex("image_path"));
                    // Null or empty paths are skipped, so the list can be shorter than the row
                    // count logged above.
                    if (imagePath != null && imagePath.length() != 0) {
                        directoryDataArrayList.add(imagePath);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.logException(e);
        }

        Logger.logDebug(tag, "directoryDataArrayList:" + directoryDataArrayList.size());
        return directoryDataArrayList;
    }

    /**
     * Empties both tables but keeps them, unlike `onUpgrade`; a null where clause makes `delete`
     * remove every row.
     */
    public void clearAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("PixelWalls", null, null);
        db.delete("Directory_Walls", null, null);
        db.close();
    }
}
