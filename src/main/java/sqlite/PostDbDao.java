/*
 * Stores posts as JSON in the posts table, tagging each row with the category it was saved under,
 * so the same post id can be kept separately for the home, slider and video lists. Type codes 1, 2
 * and 3 map to the home, slider and video flags in insert, delete and getListById alike. Each
 * method opens and closes its own database handle, and a null context makes every method return 0,
 * nothing or an empty list.
 */
package sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import models.Post;

public class PostDbDao {
    private DBHelper dbHelper = null;

    public PostDbDao(Context context){
        if (context == null){
            return;
        }
        dbHelper = new DBHelper(context);
    }

    /**
     * The id argument, not the post's own id, becomes the stored key, so callers choose what
     * getListById later matches on.
     */
    public int insert(Post post, int type, int id){
        if (dbHelper == null){
            return 0;
        }
        if (post == null){
            return 0;
        }

        int home = 0;
        int slider = 0;
        int video = 0;

        // Exactly one flag is set for types 1 to 3. Any other type stores a row with all flags 0,
        // which no per-type delete or lookup can match, because those filter on a flag equal to 1.
        switch (type){
            case 1:
                home = 1;
                break;
            case 2:
                slider = 1;
                break;
            case 3:
                video = 1;
                break;

        }

        Log.e("insert db", type + " || " + post + " || " + id);

        Gson gson = new Gson();
        String json = gson.toJson(post);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Post.COLUMN_ID, id);
        contentValues.put(Post.COLUMN_VALUE, json);
        contentValues.put(Post.COLUMN_HOME, home);
        contentValues.put(Post.COLUMN_SLIDER, slider);
        contentValues.put(Post.COLUMN_VIDEO, video);
        // Returns the new row id, or -1 when the insert fails; nothing stops a second row with the
        // same id and type.
        long dbId = db.insert(Post.TABLE, null, contentValues);
        db.close();
        if (dbId > 0){
            Log.e("inserted", "true");
        }
        return (int) dbId;
    }

    public void delete(int id, int type){
        if (dbHelper == null){
            return;
        }

        // Unknown types fall back to the home column. For example, delete(42, 2) removes only rows
        // with id 42 and slider 1, leaving that id's home rows in place.
        String column = Post.COLUMN_HOME;
        switch (type){
            case 1:
                column = Post.COLUMN_HOME;
                break;
            case 2:
                column = Post.COLUMN_SLIDER;
                break;
            case 3:
                column = Post.COLUMN_VIDEO;
                break;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(Post.TABLE, Post.COLUMN_ID + "= ? AND " + column + " = 1", new String[]{String.valueOf(id)});
        db.close();
    }

    public void deleteAll(){
        if (dbHelper == null){
            return;
        }


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(Post.TABLE, null,null);
        db.close();
    }

    /**
     * Uses the same type-to-column choice as delete, then parses each matching row's JSON into a
     * Post, skipping rows Gson returns as null. Returns an empty list when nothing matches.
     */
    public ArrayList<Post> getListById(int id, int type){
        ArrayList<Post> list = new ArrayList<>();
        if (dbHelper == null){
            return list;
        }

        String column = Post.COLUMN_HOME;
        switch (type){
            case 1:
                column = Post.COLUMN_HOME;
                break;
            case 2:
                column = Post.COLUMN_SLIDER;
                break;
            case 3:
                column = Post.COLUMN_VIDEO;
                break;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String select =  "SELECT  " + Post.COLUMN_ID +
                "," + Post.COLUMN_SLIDER +
                "," + Post.COLUMN_HOME +
                "," + Post.COLUMN_VIDEO +
                "," + Post.COLUMN_VALUE +
                " FROM " + Post.TABLE
                + " WHERE " + Post.COLUMN_ID + " = ? AND " + column + " = 1";
        Gson gson = new Gson();
        Cursor c = db.rawQuery(select, new String[]{String.valueOf(id)});

        if (c.moveToFirst()) {
            do {
                Log.e("postdb", " || " + c.getString(c.getColumnIndex(Post.COLUMN_ID)) + " || " + c.getString(c.getColumnIndex(Post.COLUMN_HOME)) + " || " + c.getString(c.getColumnIndex(Post.COLUMN_SLIDER)));
                Post post = gson.fromJson(c.getString(c.getColumnIndex(Post.COLUMN_VALUE)), Post.class);
                if (post != null){
                    list.add(post);
                }
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return list;
    }

    public int getCount() {
        if (dbHelper == null){
            return 0;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String count = "SELECT *  FROM " + Post.TABLE;
        Cursor cursor = db.rawQuery(count, null);
        int counter = cursor.getCount();
        cursor.close();
        db.close();
        return counter;
    }
}
