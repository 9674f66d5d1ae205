/*
 * Process-wide holder that opens the news database once and exposes one PostStore and one DccStore
 * over it. init must run before getInstance, which returns null until then; later init calls are
 * ignored.
 */
package core.news.database;

import android.content.Context;

public class NewsDbManager {
  private static NewsDbManager sInstance;
  private PostStore postStore;
  private DccStore dccStore;

  private NewsDbManager(Context context) {
    NewsDbHelper helper = new NewsDbHelper(context);

    postStore = new PostStore(helper.getWritableDatabase());
    dccStore = new DccStore(helper.getWritableDatabase());
  }

  public static NewsDbManager getInstance() {
    return sInstance;
  }

  public static void init(Context context) {
    if (sInstance == null) {
      sInstance = new NewsDbManager(context.getApplicationContext());
    }
  }

  public PostStore getPostStore() {
    return postStore;
  }

  public DccStore getDccStore() {
    return dccStore;
  }
}
