/*
 * Stores recordings as rows of an auto-numbered id and a JSON text, and reads them back as
 * RecordEntity objects. getInstance hands out one helper per application context; each read or
 * write method opens the database through the SQLiteOpenHelper getters, which create the table
 * through onCreate on first use.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.fenvaro.tools.soundmeter.models.RecordEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved recordings: table records(id, json), json being a RecordModel.
 */
public class RecordDatabase extends SQLiteOpenHelper {
    private static RecordDatabase instance;
    private final Context appContext;

    private RecordDatabase(Context appContext) {
        super(appContext, "records.db", null, 1);
        this.appContext = appContext;
    }

    /**
     * One instance per application context: a new application (as Robolectric makes per test)
     * gets a new instance.
     */
    public static synchronized RecordDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compared by identity, so a different application context replaces the cached helper
        // instead of reusing it.
        if (instance == null || instance.appContext != app) {
            instance = new RecordDatabase(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising, so an id freed by deleteRecord is not given to a later
        // row.
        db.execSQL("CREATE TABLE records(id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<RecordEntity> getAllRecords() {
        List<RecordEntity> list = new ArrayList<>();
        // Ordered by id, so rows come back in insertion order; the try block closes the cursor
        // even when reading throws.
        try (Cursor c = getReadableDatabase().query("records", null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                list.add(toEntity(c));
            }
        }
        return list;
    }

    /** The row with this id, or null. */
    public RecordEntity queryById(int id) {
        try (Cursor c = getReadableDatabase().query("records", null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? toEntity(c) : null;
        }
    }

    /** Writes e's json into row id. */
    public void updateRecord(int id, RecordEntity e) {
        ContentValues values = new ContentValues();
        values.put("json", e.getJson());
        // An id with no row updates nothing and raises no error.
        getWritableDatabase().update("records", values, "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteRecord(int id) {
        getWritableDatabase().delete("records", "id=?", new String[]{String.valueOf(id)});
    }

    private static RecordEntity toEntity(Cursor c) {
        RecordEntity e = new RecordEntity();
        // Columns are found by name, and a missing one throws.
        e.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        e.setJson(c.getString(c.getColumnIndexOrThrow("json")));
        return e;
    }
}
