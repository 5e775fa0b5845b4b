/*
 * Opens the app's SQLite file and defines five tables: favorits keyed by id, posts with category
 * flags, and three tables for the menu, the home data and per-id post results, each holding JSON
 * text. Every DAO builds its own DBHelper on this same file.
 */
package sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import models.Favorit;
import models.MenuKifach;
import models.Post;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "kifache.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here wipes
     * every table.
     */
    private static final int DATABASE_VERSION = 5;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String TABLE_FAV = "CREATE TABLE " + Favorit.TABLE + "("
                + Favorit.ID_FAV + " INTEGER PRIMARY KEY," + Favorit.VALUE_FAV + " TEXT" +")";
        db.execSQL(TABLE_FAV);
        // The posts table has no primary key, so one id can appear in several rows, for example
        // once with home set and once with slider set.
        String TABLE_POSTS = "CREATE TABLE " + Post.TABLE + "("
                + Post.COLUMN_ID + " INTEGER," + Post.COLUMN_VALUE + " TEXT," + Post.COLUMN_SLIDER + " INTEGER,"
                + Post.COLUMN_VIDEO + " INTEGER," + Post.COLUMN_HOME + " INTEGER" +")";
        db.execSQL(TABLE_POSTS);

        String TABLE_MENU = "CREATE TABLE " + MenuKifach.TABLE + "("+ MenuKifach.VALUE + " TEXT)";
        db.execSQL(TABLE_MENU);

        String TABLE_HOME = "CREATE TABLE home(value TEXT)";
        db.execSQL(TABLE_HOME);

        String TABLE_POSTRESULT = "CREATE TABLE POSTRESULT( id INTEGER, value TEXT )";
        db.execSQL(TABLE_POSTRESULT);
    }

    /**
     * Drops all five tables whatever the old and new versions are, then recreates them through
     * onCreate. As a result, stored data does not survive an upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Favorit.TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Post.TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + MenuKifach.TABLE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS home");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS POSTRESULT");
        onCreate(sqLiteDatabase);
    }
}
