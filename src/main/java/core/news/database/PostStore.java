/*
 * Stores serialized posts in two tables: source 1 selects downloaded_post, where rows are grouped
 * by category id in c_id, and any other source selects post, which also carries a bookmark flag.
 * upsertDetail is the write path: it updates an existing row, or trims old rows once the table or
 * category passes 110 and then inserts. Readers parse the JSON data column back with Gson, either
 * as whole detail objects or as Post entries pulled from a nested key. Bookmark methods work only
 * on the post table, and query failures are reported as null, false or 0.
 */
package core.news.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;

import core.news.data.BaseDetailPostData;
import core.news.data.post.Post;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PostStore {

  private SQLiteDatabase database;

  public PostStore(SQLiteDatabase database) {
    this.database = database;
  }

  private ContentValues bookmarkValues(int bookmark) {
    ContentValues values = new ContentValues();
    values.put("bookmark", bookmark);
    return values;
  }

  /**
   * Assumes the cursor is already on a row; the data JSON is parsed straight into the requested
   * type.
   */
  private BaseDetailPostData readDetail(Cursor cursor, Type type) {
    if (cursor == null) return null;
    String json = cursor.getString(cursor.getColumnIndex("data"));
    if (json != null) {
      return new Gson().fromJson(json, type);
    }
    return null;
  }

  private Post readPost(Cursor cursor, String jsonKey, Type type) {
    if (cursor == null) return null;
    try {
      String json = cursor.getString(cursor.getColumnIndex("data"));
      if (json != null) {
        JSONObject object = new JSONObject(json);
        // An empty jsonKey parses the whole stored object; otherwise the Post is read from the
        // nested object under that key, and a missing key throws JSONException, which yields null.
        JSONObject jsonObject =
            jsonKey.length() == 0 ? object : object.getJSONObject(jsonKey);
        Post post = new Gson().fromJson(jsonObject.toString(), type);
        if (post != null) post.stripDetailContent();
        return post;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Builds the full row for an insert, or null when the post is null, has no content or has no id.
   * Source 10 starts with bookmark 0 and source 1 records the category; other sources leave both
   * unset.
   */
  private ContentValues buildValues(BaseDetailPostData post, String categoryId, int sourceId) {
    if (post == null) return null;
    if (!post.hasContent()) return null;
    if (post.getPostId() == null) return null;
    ContentValues values = new ContentValues();
    values.put("id", post.getPostId());
    values.put("updated_date", System.currentTimeMillis());
    values.put("data", new Gson().toJson(post));
    if (sourceId == 10) {
      values.put("bookmark", 0);
    }
    if (sourceId == 1) {
      values.put("c_id", categoryId);
    }
    return values;
  }

  private String tableName(int source) {
    if (source == 1) {
      return "downloaded_post";
    }
    return "post";
  }

  /**
   * Deletes up to 10 rows to make room. For source 10 the post table is ordered by bookmark and
   * then updated_date, so unbookmarked and oldest rows go first; any other source deletes the 10
   * oldest downloaded_post rows of the given category.
   */
  private boolean trimOldPosts(String categoryId, int sourceId) {
    String deleteQuery;
    if (sourceId == 10) {
      deleteQuery = String.format(Locale.US,
          "delete from %1$s where %2$s in (select %2$s from %1$s order by %3$s asc, %4$s asc limit %5$s)",
          "post", "id", "bookmark", "updated_date", 10);
    } else {
      deleteQuery = String.format(Locale.US,
          "delete from %1$s where %5$s='%6$s' and %2$s in (select %2$s from %1$s where %5$s='%6$s' order by %3$s asc limit %4$s)",
          "downloaded_post", "id", "updated_date", 10,
          "c_id", DbUtils.escape(categoryId));
    }
    try {
      database.execSQL(deleteQuery);
      return false;
    } catch (SQLiteException e) {
      return false;
    }
  }

  /**
   * Same checks as buildValues, but omits id and bookmark, so an update keeps the stored bookmark
   * flag.
   */
  private ContentValues buildUpdateValues(BaseDetailPostData post, String categoryId,
      int sourceId) {
    if (post == null) return null;
    if (!post.hasContent()) return null;
    if (post.getPostId() == null) return null;
    ContentValues values = new ContentValues();
    values.put("updated_date", System.currentTimeMillis());
    values.put("data", new Gson().toJson(post));
    if (sourceId == 1) {
      values.put("c_id", categoryId);
    }
    return values;
  }

  /**
   * Deletes all bookmarked posts
   */
  public int deleteBookmarked() {
    String query = String.format("delete from %1$s where %2$s in (select %2$s from %1$s where %3$s = 1)",
        "post", "id", "bookmark");
    Cursor cursor = null;
    try {
      database.execSQL(query);
      // changes() reports the rows removed by the delete just run, which becomes the return value;
      // 0 on failure.
      cursor = database.rawQuery("select changes()", null);
      if (cursor != null && cursor.moveToFirst()) {
        return (int) cursor.getLong(0);
      }
    } catch (SQLiteException ignored) {
    } finally {
      if (cursor != null) cursor.close();
    }
    return 0;
  }

  /**
   * @param keepBookmarked keep bookmarked posts saved ?
   */
  public int deleteByType(boolean keepBookmarked, String categoryId, int sourceId) {
    String query;
    // Three cases: keepBookmarked on the post side removes rows whose bookmark is not 1, while
    // rows with a NULL bookmark are not matched and stay; source 1 removes the whole category
    // regardless of keepBookmarked; otherwise the table is emptied.
    if (keepBookmarked && sourceId != 1) {
      query =
          String.format(Locale.US, "delete from %1$s where %2$s in (select %2$s from %1$s where %3$s != 1)",
              tableName(sourceId), "id", "bookmark");
    } else if (sourceId == 1) {
      query = String.format("delete from %1$s where %2$s='%3$s'", tableName(sourceId),
          "c_id", DbUtils.escape(categoryId));
    } else {
      query = String.format("delete from %1$s", tableName(sourceId));
    }

    Cursor cursor = null;
    try {
      database.execSQL(query);
      cursor = database.rawQuery("select changes()", null);
      if (cursor != null && cursor.moveToFirst()) {
        return (int) cursor.getLong(0);
      }
    } catch (SQLiteException ignored) {
    } finally {
      if (cursor != null) cursor.close();
    }
    return 0;
  }

  public BaseDetailPostData findDetail(String id, Type type) {
    // Looks in post first (source 10) and falls back to downloaded_post, so a copy in post wins.
    BaseDetailPostData post = findDetailInTable(id, type, 10);
    if (post == null) {
      return findDetailInTable(id, type, 1);
    } else {
      return post;
    }
  }

  public BaseDetailPostData findDetailInTable(String postId, Type type, int source) {
    String selectQuery = "select * from " + tableName(source) + " where id='" + DbUtils.escape(postId) + "'";
    Cursor cursor = null;
    try {
      cursor = database.rawQuery(selectQuery, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          return readDetail(cursor, type);
        }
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

  public List<Post> listPosts(String jsonKey, String categoryId, Type type, int source) {
    // Source 1 restricts the rows to the category; either way the newest updated_date comes first.
    String orderBy =
        source == 1 ? " where %3$s='%4$s'order by %2$s desc" : "order by %2$s desc";
    String selectQuery = String.format(Locale.US, "select * from %1$s " + orderBy, tableName(source),
        "updated_date", "c_id", DbUtils.escape(categoryId));
    Cursor cursor = null;
    try {
      cursor = database.rawQuery(selectQuery, null);
      if (cursor != null) {
        // An empty table gives an empty list; null means the cursor was null or reading failed.
        List<Post> posts = new ArrayList<>();
        while (cursor.moveToNext()) {
          Post post = readPost(cursor, jsonKey, type);
          if (post != null) {
            post.setViewType(20);
            posts.add(post);
          }
        }
        return posts;
      }
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public boolean saveDetail(BaseDetailPostData post) {
    return saveDetailForType(post, 10);
  }

  public boolean saveDetailForType(BaseDetailPostData post, int source) {
    // Category 0 is passed here; it is stored only when source is 1.
    return upsertDetail(post, "0", source);
  }

  public boolean upsertDetail(BaseDetailPostData post, String categoryId, int source) {
    if (post == null || !post.hasContent()) return false;
    if (post.getPostId() == null) return false;
    String tableName = tableName(source);
    boolean exists;
    // Downloaded rows are matched on id and category together, so one post may be stored once per
    // category; post rows are matched on id alone.
    if (source == 1) {
      String whereSql = String.format(Locale.US, "where %1$s='%2$s' and %3$s='%4$s'", "id",
          DbUtils.escape(post.getPostId()), "c_id", DbUtils.escape(categoryId));
      exists = DbUtils.existsWhere(database, tableName, whereSql);
    } else {
      exists = DbUtils.existsValue(database, tableName, "id", post.getPostId());
    }
    if (exists) {
      Log.e("xxx", "syncDetailData: Updated for " + post.getPostId() + ". Type: " + source);
      int rowsUpdated = database.update(tableName, buildUpdateValues(post, categoryId, source),
          source == 1 ? "id=? and c_id=?" : "id=?",
          source == 1 ? new String[] { post.getPostId(), categoryId } : new String[] { post.getPostId() });
      return rowsUpdated > 0;
    } else {
      int count;
      if (source == 1) {
        count = countDownloaded(categoryId);
      } else {
        count = DbUtils.countRows(database, tableName);
      }
      // Example: a post table holding 111 rows trims 10 down to 101 before this insert makes 102;
      // at 110 rows nothing is trimmed.
      if (count > 110) {
        trimOldPosts(categoryId, source);
        Log.e("xxx", "syncDetailData: removed 10 post");
      }
      Log.e("xxx", "syncDetailData: Adding for " + post.getPostId() + ". Type: " + source);
      // buildValues cannot return null here, since the same checks passed at the top of this
      // method.
      long id = database.insert(tableName, null, buildValues(post, categoryId, source));
      return id != -1;
    }
  }

  //bookmark operations
  public boolean setBookmark(Post post, boolean bookmarked) {
    // Only a post already saved in post can be bookmarked; otherwise nothing is written and false
    // is returned.
    if (!DbUtils.existsValue(database, "post", "id", post.getId())) return false;
    Log.e("xxx", "bookmark: Updated for " + post);
    int rowsUpdated = database.update("post", bookmarkValues(bookmarked ? 1 : 0), "id=?",
        new String[] { post.getId() });
    return rowsUpdated > 0;
  }

  public boolean hasBookmark(String id) {
    return isBookmarked(id);
  }

  public boolean deleteById(String postId, int source) {
    // String.valueOf makes a null id match against the text null.
    int rowsDeleted = database.delete(tableName(source), "id=?", new String[] { String.valueOf(postId) });
    return rowsDeleted > 0;
  }

  public List<Post> listBookmarks(String jsonKey, Type type) {
    // Only rows with bookmark 1 are listed, newest updated_date first, each marked with view type
    // 21.
    String selectQuery =
        String.format("select * from %1$s where %2$s = %3$s order by %4$s  desc", "post", "bookmark",
            1, "updated_date");
    Cursor cursor = null;
    try {
      cursor = database.rawQuery(selectQuery, null);
      if (cursor != null) {
        List<Post> posts = new ArrayList<>();
        while (cursor.moveToNext()) {
          Post post = readPost(cursor, jsonKey, type);
          if (post != null) {
            post.setViewType(21);
            posts.add(post);
          }
        }
        return posts;
      }
      return null;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * True only if the row exists and its bookmark is 1; a missing post counts as not bookmarked.
   */
  public boolean isBookmarked(String postId) {
    String selectQuery =
        String.format("select * from %1$s where (%2$s='%3$s') and (%4$s=1)", "post", "id",
            DbUtils.escape(postId), "bookmark");
    Cursor cursor = null;
    try {
      cursor = database.rawQuery(selectQuery, null);
      return cursor != null && cursor.moveToFirst();
    } catch (SQLiteException e) {
      return false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public boolean deletePost(String postId) {
    int rowsDeleted = database.delete("post", "id=?", new String[] { String.valueOf(postId) });
    return rowsDeleted > 0;
  }

  /**
   * Downloaded post table operations
   */

  public int countDownloaded(String categoryId) {
    // The leading space is needed because countWhere appends the clause directly after the table
    // name.
    return DbUtils.countWhere(database, "downloaded_post", String.format(Locale.US, " where %1$s='%2$s'",
        "c_id", DbUtils.escape(categoryId)));
  }

  public long lastUpdated(String categoryId) {
    // Returns the newest updated_date in the category, or 0 when the category has no rows or the
    // query fails.
    String selectQuery =
        String.format(Locale.US, "select %1$s from %2$s where %3$s='%4$s'order by %1$s desc limit 1",
            "updated_date", "downloaded_post", "c_id", DbUtils.escape(categoryId));
    Cursor cursor = null;
    try {
      cursor = database.rawQuery(selectQuery, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          return cursor.getLong(0);
        }
      }
      return 0;
    } catch (SQLiteException e) {
      return 0;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
