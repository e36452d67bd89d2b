/*
 * Serves media-store rows from an in-memory SQLite table, so code under test can insert into and
 * read from the media collections during Robolectric tests. install registers the provider under
 * the media authority. collection and isItem turn each URI into a volume, a media type or a row
 * id. insert files each row under its collection, invents a unique file path when the caller gives
 * none, and records the parent folder and modification time. query filters by item id or by
 * collection, and openFile uses query to find the row's file.
 */
package com.evtalor.batch;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's media store (the device's part, which Robolectric lacks): one table of files behind
 * the "media" authority, for the files, images and video collections of each volume. An insert
 * without a path gets one under external storage from RELATIVE_PATH and DISPLAY_NAME, made unique
 * as the device does ("name (1).jpg"); openFile opens a row's file.
 */
public class MediaStoreHost extends ContentProvider {

    /**
     * Starts empty in each provider instance, because onCreate builds an in-memory database.
     */
    private SQLiteDatabase db;

    /** Registers the host's media store; call once per test. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    /** Adds a row to the external images collection for a file that exists, as the media scanner does. */
    public static Uri addImage(android.content.ContentResolver resolver, File file) {
        // DATA is set, so insert keeps this path and skips its unique-naming step.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so no rows survive from one provider instance
        // to the next.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT, media_type INTEGER,"
                + " _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, relative_path TEXT,"
                + " bucket_display_name TEXT, date_modified INTEGER)");
        return true;
    }

    /** Volume and media type of a collection URI; media type null for the files collection. */
    private static Object[] collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        Integer mediaType = null;
        if (kind.equals("images")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        } else if (kind.equals("video")) {
            mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        return new Object[]{segments.get(0), mediaType};
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        // Only an all-digit last segment, such as .../images/media/7, marks a single row;
        // collection URIs end in words.
        return last != null && last.matches("\\d+");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Object[] collection = collection(uri);
        // The caller's values are copied into a new row, so the volume and path columns added
        // below stay out of the caller's object.
        ContentValues row = new ContentValues(values);
        row.put("volume", (String) collection[0]);
        if (collection[1] != null) {
            row.put("media_type", (Integer) collection[1]);
        }
        String path = row.getAsString(MediaStore.MediaColumns.DATA);
        if (path == null) {
            String relative = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            // Without a relative path the file lands directly in the external storage directory.
            // DISPLAY_NAME must be given here, since the name is split on its last dot.
            File dir = new File(Environment.getExternalStorageDirectory(), relative == null ? "" : relative);
            File file = new File(dir, name);
            int dot = name.lastIndexOf('.');
            // Counts up until neither the disk nor an existing row holds the name: photo.jpg
            // becomes photo (1).jpg, then photo (2).jpg. A name without a dot gets the suffix at
            // the end.
            for (int n = 1; file.exists() || taken(file); n++) {
                file = new File(dir, dot < 0 ? name + " (" + n + ")" : name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
            }
            dir.mkdirs();
            path = file.getAbsolutePath();
            row.put(MediaStore.MediaColumns.DATA, path);
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        // The bucket is the parent folder's name, so /sdcard/Pictures/a.jpg gets the bucket
        // Pictures.
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, new File(path).getParentFile().getName());
        // Seconds, not milliseconds; a file that does not exist yet has lastModified 0, so the
        // value stored is 0.
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, new File(path).lastModified() / 1000);
        long id = db.insert("files", null, row);
        return ContentUris.withAppendedId(uri, id);
    }

    private boolean taken(File file) {
        try (Cursor c = db.rawQuery("SELECT _id FROM files WHERE _data=?", new String[]{file.getAbsolutePath()})) {
            return c.moveToFirst();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        if (isItem(uri)) {
            where.append("_id=?");
            args.add(uri.getLastPathSegment());
        } else {
            Object[] collection = collection(uri);
            where.append("volume=?");
            args.add((String) collection[0]);
            if (collection[1] != null) {
                where.append(" AND media_type=?");
                // The files collection has no media type, so it matches every row on the volume.
                args.add(String.valueOf(collection[1]));
            }
        }
        if (selection != null && !selection.trim().isEmpty()) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return db.query("files", projection, where.toString(), args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Looks the row up through query, so an item URI resolves to its row's _data path.
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            // The mode string, such as "r" or "rw", is parsed into the platform's open flags.
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Types, deletes and updates are not kept: nothing is removed or changed, and the counts
        // reported are zero.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
