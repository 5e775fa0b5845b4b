/*
 * Caches one MenuKifach as a JSON string in the MENU table, replacing any earlier copy on each
 * insert and parsing it back on read. Each call opens and closes its own database handle, and a
 * null context leaves every method returning null or 0.
 */
package sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import models.MenuKifach;

public class MenuDbDao {
    private DBHelper dbHelper = null;

    public MenuDbDao(Context context){
        if (context == null){
            return;
        }
        dbHelper = new DBHelper(context);
    }

    /**
     * Serializes first, then clears the table, then inserts, so the table holds only this menu
     * afterwards. Returns the new row id, -1 on a failed insert, or 0 when nothing was written.
     */
    public int insert(MenuKifach menu){
        if (dbHelper == null){
            return 0;
        }
        if (menu == null){
            return 0;
        }
        Gson gson = new Gson();
        String json = gson.toJson(menu);
        deleteAll();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MenuKifach.VALUE, json);
        long id = db.insert(MenuKifach.TABLE, null, contentValues);
        db.close();
        return (int) id;
    }

    public void deleteAll(){
        if (dbHelper == null){
            return;
        }


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(MenuKifach.TABLE, null,null);
        db.close();
    }

    /**
     * Null means either no helper or no stored row; with several rows the last one read wins.
     */
    public MenuKifach getMenuKifach(){
        MenuKifach menuKifach = null;
        if (dbHelper == null){
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String select =  "SELECT " + MenuKifach.VALUE + " FROM " + MenuKifach.TABLE ;
        Cursor c = db.rawQuery(select, null);
        Log.e("cursor === ", c.getCount() + "");
        Gson gson = new Gson();
        if (c.moveToFirst()) {
            do {
                menuKifach = gson.fromJson(c.getString(c.getColumnIndex(MenuKifach.VALUE)), MenuKifach.class);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return menuKifach;
    }

    /**
     * Counts every row in the table; when rows are only added through insert this is 0 or 1.
     */
    public int getCount() {
        if (dbHelper == null){
            return 0;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String count = "SELECT *  FROM " + MenuKifach.TABLE;
        Cursor cursor = db.rawQuery(count, null);
        int counter = cursor.getCount();
        cursor.close();
        db.close();
        return counter;
    }
}
