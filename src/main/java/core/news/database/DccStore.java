/*
 * Caches ContentPost objects as Gson JSON in the dcc table, one row per post id, keyed by
 * CoreUtils.md5 of that id. saveDccPost checks for an existing row and then updates or inserts,
 * and findDccPost applies the same hash so a saved post can be read back. clearAll empties the
 * table.
 */
package core.news.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.google.gson.Gson;

import core.news.data.post.ContentPost;
import core.news.util.CoreUtils;

public class DccStore {

  private SQLiteDatabase database;

  public DccStore(SQLiteDatabase database) {
    this.database = database;
  }

  public ContentPost findDccPost(String postId) {
    if (TextUtils.isEmpty(postId)) return null;
    String selectQuery = String.format("select * from %1$s where (%2$s='%3$s')", "dcc",
        "id", CoreUtils.md5(postId));
    Cursor cursor = null;
    try {
      cursor = database.rawQuery(selectQuery, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // Only the first matching row is read; a null data column, no row or a query failure all
          // yield null.
          String json = cursor.getString(cursor.getColumnIndex("data"));
          if (json != null) {
            return new Gson().fromJson(json, ContentPost.class);
          }
        }
        return null;
      }
      return null;
    } catch (SQLiteException e) {
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public void clearAll() {
    // The where clause 1 matches every row.
    database.delete("dcc", "1", null);
  }

  public void saveDccPost(String id, ContentPost post) {
    if (id == null) return;
    ContentValues values = new ContentValues();
    String hashedId = CoreUtils.md5(id);
    values.put("data", new Gson().toJson(post));
    // The data value is set before the branch so both update and insert carry it; only an insert
    // adds the id column.
    if (DbUtils.existsValue(database, "dcc", "id", hashedId)) {
      database.update("dcc", values, "id=?", new String[] { hashedId });
    } else {
      values.put("id", hashedId);
      database.insert("dcc", null, values);
    }
  }
}
