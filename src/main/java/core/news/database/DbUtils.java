/*
 * Static helpers that build raw SQL against a given SQLiteDatabase to count rows, test whether any
 * row exists and quote string literals. existsValue builds a where clause through escape and hands
 * it to existsWhere, and countRows delegates to countWhere with no filter. Query failures are
 * swallowed and reported as false or 0.
 */
package core.news.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DbUtils {
  public static int countRows(SQLiteDatabase db, String tableName) {
    return countWhere(db, tableName, null);
  }

  //Check if any row matches the where clause
  public static boolean existsWhere(SQLiteDatabase db, String tableName, String whereSql) {
    String selectQuery = "select * from " + tableName + " " + whereSql;
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(selectQuery, null);
      // Any first row means a match; an empty result falls through to false.
      if (cursor != null) if (cursor.moveToFirst()) return true;
    } catch (SQLiteException e) {
      return false;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return false;
  }

  //Check if there exists a value in a column
  public static boolean existsValue(SQLiteDatabase db, String tableName, String column, String value) {
    // Example: with column id and value O'Neil this builds where id='O''Neil'.
    String whereSql = "where " + column + "='" + escape(value) + "'";
    return existsWhere(db, tableName, whereSql);
  }

  public static int countWhere(SQLiteDatabase db, String tableName, String whereSql) {
    // whereSql is appended with no separating space, so callers must start it with one, as
    // countDownloaded does.
    String selectQuery = "select * from " + tableName + (whereSql == null ? "" : whereSql);
    Cursor cursor = null;
    try {
      cursor = db.rawQuery(selectQuery, null);
      if (cursor != null) {
        return cursor.getCount();
      }
    } catch (SQLiteException ignored) {
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return 0;
  }

  // Doubles single quotes so the value can sit inside a quoted SQL literal
  static String escape(String value) {
    // String.valueOf turns a null value into the text null, which is then quoted like any other
    // value.
    return String.valueOf(value).replace("'", "''");
  }
}
