/*
 * SQLite store, schema version 1, with two tables created in onCreate. The add methods insert one
 * row each, and the getAll methods read every row back in insertion order as model objects.
 * Reading is by column index, so the column order in CREATE TABLE must keep matching the
 * constructor argument order of PIPModel and BGModel. Neither table has a key, so repeated adds
 * are stored as separate rows.
 */
package com.draronor.birdsletterpop.vq1.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The frames and backgrounds saved from the server, kept for the next editor session.
 */
public class DBHandler extends SQLiteOpenHelper {
    private static final String FRAMES = "frames";
    private static final String BACKGROUNDS = "backgrounds";

    public DBHandler(Context context) {
        // The file name and version 1 decide which database is opened and when onCreate runs,
        // namely only when the file does not exist yet.
        super(context, "pip_frames.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + FRAMES + " (id INTEGER, thumb TEXT, frame TEXT, shape TEXT, mask_x INTEGER, mask_y INTEGER)");
        db.execSQL("CREATE TABLE " + BACKGROUNDS + " (id INTEGER, thumb TEXT, frame TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addFrameRecord(int id, String thumb, String frame, String shape, int mask_x, int mask_y) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("thumb", thumb);
        values.put("frame", frame);
        values.put("shape", shape);
        values.put("mask_x", mask_x);
        values.put("mask_y", mask_y);
        // getWritableDatabase opens the file, creating it and both tables on first use.
        getWritableDatabase().insert(FRAMES, null, values);
    }

    public ArrayList<PIPModel> getAllFrameRecords() {
        ArrayList<PIPModel> list = new ArrayList<>();
        // A null column list returns every column in table order, so indices 0 to 5 are id, thumb,
        // frame, shape, mask_x and mask_y. Ordering by rowid gives insertion order, and
        // try-with-resources closes the cursor.
        try (Cursor c = getReadableDatabase().query(FRAMES, null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(new PIPModel(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getInt(5)));
            }
        }
        return list;
    }

    public void addBgRecord(int id, String thumb, String frame) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("thumb", thumb);
        values.put("frame", frame);
        getWritableDatabase().insert(BACKGROUNDS, null, values);
    }

    public ArrayList<BGModel> getAllBgRecords() {
        ArrayList<BGModel> list = new ArrayList<>();
        // Same pattern as getAllFrameRecords: columns 0 to 2 are id, thumb and frame, read in
        // insertion order.
        try (Cursor c = getReadableDatabase().query(BACKGROUNDS, null, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(new BGModel(c.getInt(0), c.getString(1), c.getString(2)));
            }
        }
        return list;
    }
}
