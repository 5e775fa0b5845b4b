/*
 * Keeps one PostResult per integer id as JSON in the POSTRESULT table. Insert deletes any row with
 * that id before writing, and getPostResultById parses it back. Each call opens and closes its own
 * database handle, and a null context turns every method into a no-op returning null or 0.
 */
package sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import models.PostResult;

public class PostResultDao {
    private DBHelper dbHelper = null;

    public PostResultDao(Context context){
        if (context == null){
            return;
        }
        dbHelper = new DBHelper(context);
    }

    /**
     * The row key comes from the id argument, not from the result object. Returns the new row id,
     * -1 on a failed insert, or 0 when there is no helper or result.
     */
    public int insert(PostResult postResult, int id){
        if (dbHelper == null){
            return 0;
        }
        if (postResult == null){
            return 0;
        }
        Gson gson = new Gson();
        String json = gson.toJson(postResult);
        deleteById(id);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("value", json);
        long dbId = db.insert("POSTRESULT", null, contentValues);
        db.close();
        return (int) dbId;
    }

    public void deleteById(int id){
        if (dbHelper == null){
            return;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("POSTRESULT", "id = ?",new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Returns null when no row has this id; if several did, the last one read would be returned.
     */
    public PostResult getPostResultById(int id){
        PostResult postResult = null;
        if (dbHelper == null){
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String select =  "SELECT value FROM POSTRESULT WHERE id = ?";
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(id)});
        Log.e("cursor === ", c.getCount() + "");
        Gson gson = new Gson();
        if (c.moveToFirst()) {
            do {
                postResult = gson.fromJson(c.getString(c.getColumnIndex("value")), PostResult.class);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return postResult;
    }

    /**
     * Counts rows across all ids; for example, results saved for ids 5 and 9 give 2.
     */
    public int getCount() {
        if (dbHelper == null){
            return 0;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String count = "SELECT *  FROM POSTRESULT";
        Cursor cursor = db.rawQuery(count, null);
        int counter = cursor.getCount();
        cursor.close();
        db.close();
        return counter;
    }
}
