/*
 * Defines the SQLite schema for the database a_news_db at version 7: a post table with a bookmark
 * flag, a downloaded_post table tagged by c_id, and a dcc table of id and data. Each table keeps
 * serialized posts in its data column.
 */
package core.news.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsDbHelper extends SQLiteOpenHelper {
  public NewsDbHelper(Context context) {
    super(context, "a_news_db", null, 7);
  }

  private String postTableSql() {
    return String.format("create table %1$s(%2$s nvarchar(20),%3$s text,%4$s integer,%5$s long)", "post", "id",
        "data", "bookmark", "updated_date");
  }

  private String downloadedPostTableSql() {
    return String.format("create table %1$s(%2$s nvarchar(20),%3$s text,%4$s long, %5$s nvarchar(20))", "downloaded_post",
        "id", "data", "updated_date", "c_id");
  }

  private String dccTableSql() {
    return String.format("create table %1$s(%2$s nvarchar(30),%3$s text)",
        "dcc", "id",
        "data");
  }

  @Override public void onCreate(SQLiteDatabase sqLiteDatabase) {
    sqLiteDatabase.execSQL(postTableSql());
    sqLiteDatabase.execSQL(downloadedPostTableSql());
    sqLiteDatabase.execSQL(dccTableSql());
  }

  /**
   * Any version change drops all three tables and recreates them, so every stored post, bookmark
   * and cached entry is lost.
   */
  @Override public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    sqLiteDatabase.execSQL("drop table if exists post");
    sqLiteDatabase.execSQL("drop table if exists downloaded_post");
    sqLiteDatabase.execSQL("drop table if exists dcc");
    onCreate(sqLiteDatabase);
  }
}
