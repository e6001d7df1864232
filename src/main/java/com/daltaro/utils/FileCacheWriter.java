package com.daltaro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daltaro.StringUtils;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.parsers.AutoParser;
import com.daltaro.parsers.Parsers;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Local cache database: the raw template response with the time it was stored (epoch seconds),
 * and the signed-in user's login. Each static operation closes the database when it is done.
 */
public class FileCacheWriter extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "file_cache.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_INIT_DATA = "init_data";
    private static final String TABLE_USER_LOGIN = "user_login";
    private static final String COLUMN_STORED = "stored";
    private static final String COLUMN_DATA = "data";

    public FileCacheWriter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_INIT_DATA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_STORED + " INTEGER NOT NULL, " + COLUMN_DATA + " TEXT NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_USER_LOGIN + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_DATA + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INIT_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_LOGIN);
        onCreate(db);
    }

    /**
     * Drops the cached template, so the next start fetches it. The stored login is kept.
     */
    public static void clear(FileCacheWriter writer) {
        SQLiteDatabase db = writer.getWritableDatabase();
        try {
            db.delete(TABLE_INIT_DATA, null, null);
        } finally {
            db.close();
        }
    }

    /**
     * Replaces the cached template with the given raw response, stamped with the current time.
     */
    public static void write(String rawData, FileCacheWriter writer) throws IOException {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STORED, System.currentTimeMillis() / 1000);
        values.put(COLUMN_DATA, rawData);
        replaceRow(writer, TABLE_INIT_DATA, values);
    }

    /**
     * The newest cached template row, with the columns "stored" and "data". The caller closes the
     * cursor and the database.
     */
    public static Cursor queryInitData(SQLiteDatabase db) {
        return db.query(TABLE_INIT_DATA, new String[]{COLUMN_STORED, COLUMN_DATA},
                null, null, null, null, COLUMN_STORED + " DESC", "1");
    }

    /**
     * @return the stored login, or null when none is stored or it cannot be read
     */
    public static UserLogin readUserLogin(FileCacheWriter writer) {
        SQLiteDatabase db = writer.getReadableDatabase();
        Cursor cursor = db.query(TABLE_USER_LOGIN, new String[]{COLUMN_DATA},
                null, null, null, null, null, "1");
        try {
            if (cursor.moveToFirst()) {
                return Parsers.parseObject(UserLogin.class, cursor.getString(0));
            }
        } catch (IOException e) {
            StringUtils.logException(e);
        } finally {
            cursor.close();
            db.close();
        }
        return null;
    }

    public static void writeUserLogin(UserLogin userLogin, FileCacheWriter writer) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        AutoParser.setMapperArgs(mapper);
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, mapper.writeValueAsString(userLogin));
        replaceRow(writer, TABLE_USER_LOGIN, values);
    }

    public static void deleteUserLogin(FileCacheWriter writer) throws IOException {
        try {
            SQLiteDatabase db = writer.getWritableDatabase();
            try {
                db.delete(TABLE_USER_LOGIN, null, null);
            } finally {
                db.close();
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    /**
     * Both tables hold a single row: the old one is removed and the new one inserted in one
     * transaction.
     */
    private static void replaceRow(FileCacheWriter writer, String table, ContentValues values) throws IOException {
        try {
            SQLiteDatabase db = writer.getWritableDatabase();
            try {
                db.beginTransaction();
                try {
                    db.delete(table, null, null);
                    if (db.insert(table, null, values) == -1) {
                        throw new IOException("Could not write to " + table);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                db.close();
            }
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }
}
