package com.evbeto.mainpro.equalizer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.ipod.player.music.iosmusic.R;

/**
 * DatabaseHelper
 * sqlite database helper class,
 * onCreate(SQLiteDatabase db) runs once when the database is first created,
 * so we can init the sql  table data
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "acme_equalizer_metal_data.db"; //database file name
    /**
     * onUpgrade does nothing, so raising this number leaves the existing schema and data
     * untouched.
     */
    private static final int version = 1; //database version
    /**
     * Row i holds the five band values for the i-th preset name. The name array must have at most
     * 10 entries, or values[i] goes out of bounds.
     */
    private int[][] values = {{3, 0, 0, 0, 3}, {5, 3, -2, 4, 4}, {6, 0, 2, -2, 1}, {0, 0, 0, 0, 0}, {2, 0, 0, 2, -1},
            {4, 1, 9, 3, 0}, {5, 3, 0, 1, 3}, {4, 2, -2, 2, 5}, {-1, 2, 5, 1, -2}, {5, 3, -1, 3, 5}};
    private Context mContext;
    /**
     * 构造函数
     *
     * @param context context used to open the database and read the preset names
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, version);
        mContext =context;
    }

    /**
     * runs once when the database is first created,
     * so we can init the sql  table data
     * @param db database being created
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Creation and seeding share one transaction, so either the whole preset set is stored or
        // none of it is.
        db.beginTransaction();  //init  transaction

        try {
            //execute CREATE Statement
            db.execSQL("CREATE TABLE IF NOT EXISTS equalizer" +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR UNIQUE, age1 INTEGER not null, age2 INTEGER not null, age3 INTEGER not null, age4 INTEGER not null, age5 INTEGER not null)");
            //init preset mode data
            String[] presetnames = mContext.getResources().getStringArray(R.array.action_bar_spinner);
            // Names are UNIQUE, so a repeated name in the array throws and rolls back the whole
            // seed.
            for (int i = 0; i < presetnames.length; i++) {
                //execute INSERT
                db.execSQL("INSERT INTO equalizer VALUES(null, ?, ?, ?,?,?,?)",
                        new Object[]{presetnames[i], values[i][0], values[i][1], values[i][2], values[i][3], values[i][4]});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
