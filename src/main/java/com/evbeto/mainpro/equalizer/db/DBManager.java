package com.evbeto.mainpro.equalizer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evbeto.mainpro.equalizer.entity.PresetEqualizer;

import java.util.ArrayList;
import java.util.List;

/**
 * DBManager
 * 1.add preset preset mode
 * 2.update preset mode
 * 3.delete preset mode
 * 4.query all preset mode
 */
public class DBManager {
    private DatabaseHelper helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new DatabaseHelper(context);
        // Opens the database at construction. On first use this runs DatabaseHelper.onCreate and
        // seeds the presets.
        db = helper.getWritableDatabase();
    }

    /**
     * add preset preset mode
     * @param preset preset to insert
     */
    public void add(PresetEqualizer preset) {
        db.beginTransaction();
        try {
            // A null id lets AUTOINCREMENT assign it. The name is UNIQUE, so a duplicate name
            // throws from execSQL and the transaction is not marked successful.
            db.execSQL("INSERT INTO equalizer VALUES(null, ?, ?, ?,?,?,?)",
                    new Object[]{preset.getName(), preset.getArg1(), preset.getArg2(),preset.getArg3(), preset.getArg4(),preset.getArg5()});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * update preset mode
     * @param preset preset whose current name selects the row and whose values are stored
     * @param name new name of the preset
     */
    public void update(PresetEqualizer preset,String name) {
        // Columns age1 to age5 hold arg1 to arg5.
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("age1", preset.getArg1());
        cv.put("age2", preset.getArg2());
        cv.put("age3", preset.getArg3());
        cv.put("age4", preset.getArg4());
        cv.put("age5", preset.getArg5());
        // The row is found by the preset's current name. The new name must not match another row,
        // or the UNIQUE constraint rejects the update.
        db.update("equalizer", cv, "name = ?", new String[]{preset.getName()});
    }

    /**
     * delete preset mode
     * @param preset preset to delete, matched by name
     */
    public void delete(PresetEqualizer preset) {
        // Matches by name. Because names are unique, at most one row is removed.
        db.delete("equalizer", "name = ?", new String[]{String.valueOf(preset.getName())});
    }

    /**
     * query all preset mode
     *
     * @return all stored presets
     */
    public List<PresetEqualizer> query() {
        ArrayList<PresetEqualizer> presets = new ArrayList<PresetEqualizer>();
        Cursor c = queryTheCursor();
        while (c.moveToNext()) {
            PresetEqualizer preset = new PresetEqualizer();
            preset.setName(c.getString(c.getColumnIndex("name")));
            preset.setArg1(c.getInt(c.getColumnIndex("age1")));
            preset.setArg2(c.getInt(c.getColumnIndex("age2")));
            preset.setArg3(c.getInt(c.getColumnIndex("age3")));
            preset.setArg4(c.getInt(c.getColumnIndex("age4")));
            preset.setArg5(c.getInt(c.getColumnIndex("age5")));
            presets.add(preset);
        }
        // This method closes the cursor itself. Callers of queryTheCursor must close theirs.
        c.close();
        return presets;
    }

    /**
     * query all preset mode with Cursor format returned
     * @return cursor over all presets
     */
    public Cursor queryTheCursor() {
        return db.rawQuery("SELECT * FROM equalizer", null);
    }

    public void closeDB() {
        // After this call the instance cannot run further queries.
        db.close();
    }
}
