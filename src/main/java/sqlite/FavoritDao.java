/*
 * Stores whole posts as JSON in the favorits table, keyed by the post's id, and reads them back
 * into Post objects. Each method opens its own database handle and closes it before returning.
 * With a null context the helper stays null, and every method returns 0, false, an empty list or
 * nothing.
 */
package sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;

import models.Favorit;
import models.Post;

public class FavoritDao {
    private DBHelper dbHelper = null;

    /**
     * A null context leaves dbHelper null, which every method checks first.
     */
    public FavoritDao(Context context){
        if (context == null){
            return;
        }
        dbHelper = new DBHelper(context);
    }

    /**
     * Returns the new row id cast to int, or 0 when there is no helper or post.
     * SQLiteDatabase.insert returns -1 when the row is rejected, such as a second favorite for a
     * post id already present, since id_fav is the primary key.
     */
    public int insert(Post post){
        if (dbHelper == null){
            return 0;
        }
        if (post == null){
            return 0;
        }
        Favorit favorit = new Favorit();
        favorit.setIdFav(post.getId());
        Gson gson = new Gson();
        String json = gson.toJson(post);
        favorit.setValueFav(json);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Favorit.ID_FAV, favorit.getIdFav());
        contentValues.put(Favorit.VALUE_FAV, favorit.getValueFav());
        long id = db.insert(Favorit.TABLE, null, contentValues);
        db.close();
        return (int) id;
    }

    /**
     * Removes the favorite whose id_fav equals the given post id; an unknown id deletes nothing.
     */
    public void delete(int id){
        if (dbHelper == null){
            return;
        }


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(Favorit.TABLE, Favorit.ID_FAV + "= ?", new String[]{String.valueOf(id)});
        db.close();
    }

    public void deleteAll(){
        if (dbHelper == null){
            return;
        }


        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(Favorit.TABLE, null,null);
        db.close();
    }

    /**
     * Reads every row and closes the cursor and database before parsing. It then turns each JSON
     * value into a Post, skipping any that Gson returns as null.
     */
    public ArrayList<Post> getList(){
        ArrayList<Post> list = new ArrayList<>();
        ArrayList<Favorit> favorits = new ArrayList<>();
        if (dbHelper == null){
            return list;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String select =  "SELECT  " + Favorit.ID_FAV +
                "," + Favorit.VALUE_FAV +
                " FROM " + Favorit.TABLE;
        Cursor c = db.rawQuery(select, null);

        if (c.moveToFirst()) {
            do {
                Favorit favorit = new Favorit();
                favorit.setIdFav(c.getInt(c.getColumnIndex(Favorit.ID_FAV)));
                favorit.setValueFav(c.getString(c.getColumnIndex(Favorit.VALUE_FAV)));
                favorits.add(favorit);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        Gson gson = new Gson();
        for (Favorit favorit : favorits){
            Post post = gson.fromJson(favorit.getValueFav(), Post.class);
            if (post != null){
                list.add(post);
            }
        }
        return list;
    }

    /**
     * Counts by fetching all rows and taking the cursor's row count.
     */
    public int getCount() {
        if (dbHelper == null){
            return 0;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String count = "SELECT *  FROM " + Favorit.TABLE;
        Cursor cursor = db.rawQuery(count, null);
        int counter = cursor.getCount();
        cursor.close();
        db.close();
        return counter;
    }

    /**
     * True when at least one row has this id; the id is passed as a bound argument rather than
     * joined into the SQL text.
     */
    public boolean isFav(int id) {
        if (dbHelper == null){
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String count = "SELECT *  FROM " + Favorit.TABLE + " where " + Favorit.ID_FAV + " = ?";
        Cursor cursor = db.rawQuery(count, new String[]{String.valueOf(id)});
        int counter = cursor.getCount();
        cursor.close();
        db.close();
        return counter>0;
    }
}
