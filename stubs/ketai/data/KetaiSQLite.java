/*
 * Working replacement for Ketai's KetaiSQLite, for this project: the members the game calls,
 * over android.database.sqlite, in a database named after the app's package.
 */
package ketai.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import processing.core.PApplet;

public class KetaiSQLite {
    private final Context context;
    private SQLiteDatabase db;
    private Cursor cursor;

    public KetaiSQLite(PApplet sketch) {
        context = sketch.getActivity();
    }

    public boolean connect() {
        if (db == null || !db.isOpen()) {
            db = context.openOrCreateDatabase(context.getPackageName(), Context.MODE_PRIVATE, null);
        }
        return db.isOpen();
    }

    public boolean execute(String sql) {
        connect();
        try {
            db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            Log.e("KetaiSQLite", "execute: " + e.getMessage());
            return false;
        }
    }

    public boolean query(String sql) {
        connect();
        if (cursor != null) cursor.close();
        try {
            cursor = db.rawQuery(sql, null);
            return true;
        } catch (SQLException e) {
            Log.e("KetaiSQLite", "query: " + e.getMessage());
            cursor = null;
            return false;
        }
    }

    public boolean next() {
        return cursor != null && cursor.moveToNext();
    }

    private int column(String name) {
        return cursor == null ? -1 : cursor.getColumnIndex(name);
    }

    public int getInt(String name) {
        int i = column(name);
        return i < 0 ? 0 : cursor.getInt(i);
    }

    public long getLong(String name) {
        int i = column(name);
        return i < 0 ? 0 : cursor.getLong(i);
    }

    public String getString(String name) {
        int i = column(name);
        return i < 0 ? "" : cursor.getString(i);
    }

    public boolean tableExists(String name) {
        connect();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{name})) {
            return c.moveToFirst();
        }
    }

    /** The app's own tables, without SQLite's and Android's bookkeeping ones. */
    public String[] getTables() {
        connect();
        ArrayList<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        return tables.toArray(new String[0]);
    }
}
