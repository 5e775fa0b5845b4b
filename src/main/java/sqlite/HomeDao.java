/*
 * Keeps one Home object as JSON in the home table. Insert clears the table before writing, so
 * after an insert only that one row remains, and getHome parses it back. Every method opens and
 * closes its own database handle, and a null context turns every call into a no-op returning null
 * or 0.
 */
package sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import models.Home;

public class HomeDao {
    private DBHelper dbHelper = null;

    public HomeDao(Context context){
        if (context == null){
            return;
        }
        dbHelper = new DBHelper(context);
    }

    /**
     * deleteAll runs before the write handle is opened here because it opens and closes its own
     * handle. The result is the new row id, or -1 if the insert fails.
     */
    public int insert(Home home){
        if (dbHelper == null){
            return 0;
        }
        if (home == null){
            return 0;
        }
        Gson gson = new Gson();
        String json = gson.toJson(home);
        deleteAll();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("value", json);
        long id = db.insert("home", null, contentValues);
        db.close();
        return (int) id;
    }

    public void deleteAll(){
        if (dbHelper == null){
            return;
        }


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("home", null,null);
        db.close();
    }

    /**
     * Returns null when the table is empty; if several rows exist, the loop keeps the last one
     * parsed.
     */
    public Home getHome(){
        Home home = null;
        if (dbHelper == null){
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String select =  "SELECT value FROM home";
        Cursor c = db.rawQuery(select, null);
        Log.e("cursor === ", c.getCount() + "");
        Gson gson = new Gson();
        if (c.moveToFirst()) {
            do {
                home = gson.fromJson(c.getString(c.getColumnIndex("value")),Home.class);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return home;
    }

    public int getCount() {
        if (dbHelper == null){
            return 0;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String count = "SELECT *  FROM home";
        Cursor cursor = db.rawQuery(count, null);
        int counter = cursor.getCount();
        cursor.close();
        db.close();
        return counter;
    }
}
