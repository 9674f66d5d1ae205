/*
 * Switches between screens. Abstract getters name the activity classes and the data source,
 * factory methods hand out builders and fragments, and the launch methods build Intents with fixed
 * extra keys and start them through the BaseActivity. Each launch method checks
 * activity.isLaunchAllowed and starts with startIntentOnce. It does nothing when the target class
 * is null or, where a list is passed, the list is empty.
 */
package core.news.nav;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import core.news.adapter.ViewTypeUtils;
import core.news.adapter.item.ImageItem;
import core.news.api.DataProvider;
import core.news.data.base.IFlexItem;
import core.news.data.category.Category;
import core.news.data.post.DetailPostData;
import core.news.data.post.Post;
import core.news.screen.BaseActivity;
import core.news.screen.bookmark.BookmarkActivity;
import core.news.screen.bookmark.fragment.BookmarkFragment;
import core.news.screen.bookmark.fragment.OfflineBookmarkFragment;
import core.news.screen.bookmark.fragment.RecentBookmarkFragment;
import core.news.screen.content.ContentListFragment;
import core.news.screen.gallery.ImageGalleryActivity;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ScreenNavigator {
  public abstract DataProvider getDataProvider();
  public abstract Class<?> getSplashClass();
  public abstract Class<?> getMainClass();
  public abstract Class<?> getDetailClass();
  public abstract Class<?> getSearchClass();
  public abstract TabBuilder createTabBuilder();
  public abstract PostItemBuilder createPostItemBuilder();
  /**
   * Unlike the builders above this is not abstract, so subclasses get the base ItemFactory unless
   * they override it.
   */
  public ItemFactory createItemFactory() {
    return new ItemFactory();
  }

  public Class getDetailPostClass() {
    return DetailPostData.class;
  }

  public String getDetailPostKey() {
    return "mDetailPost";
  }

  public Class<?> getBookmarkClass() {
    return BookmarkActivity.class;
  }

  public Class getPostClass() {
    return Post.class;
  }

  // ==== create screen
  public void openOfflineBookmarks(BaseActivity baseActivity) {
    // Offline, bookmarked and recent lists all open the bookmark class and differ only in the
    // "data" extra: 1, 2 and 3.
    openBookmarksAt(baseActivity, 1);
  }

  public void openBookmarks(BaseActivity activity) {
    openBookmarksAt(activity, 2);
  }

  public void openBookmarksAt(BaseActivity activity, int mode) {
    launchBookmarks(activity, mode, null);
  }

  public void openRecentBookmarks(BaseActivity activity) {
    openBookmarksAt(activity, 3);
  }

  /**
   * When a category is given it is cast to Parcelable for the extra, so a Category that is not
   * Parcelable throws ClassCastException here.
   */
  public void launchBookmarks(BaseActivity activity, int mode, Category category) {
    Class<?> intentClass = getBookmarkClass();
    if (intentClass == null) {
      return;
    }

    if (!activity.isLaunchAllowed()) return;

    final Intent intent = new Intent(activity, intentClass);
    intent.putExtra("data", mode);

    if (category != null) {
      intent.putExtra("category", (Parcelable) category);
    }

    activity.startIntentOnce(intent);
  }

  public void openPosts(BaseActivity baseActivity, List<? extends Post> posts) {
    launchDetailPosts(baseActivity, posts, null);
  }

  public void openImageGallery(BaseActivity activity, List<ImageItem> imageItems, int index) {
    if (activity == null) return;

    if (!CoreUtils.isNotEmpty(imageItems)) return;

    if (!activity.isLaunchAllowed()) return;

    Intent intent = new Intent(activity, ImageGalleryActivity.class);

    // The cast needs an ArrayList; any other List implementation throws ClassCastException.
    intent.putParcelableArrayListExtra("image_items",
            (ArrayList<ImageItem>) imageItems);

    intent.putExtra("img_index", index);

    activity.startIntentOnce(intent);
  }

  public void launchDetailPosts(BaseActivity baseActivity, List<? extends Post> posts,
                                  Bundle keepBundle) {
    if (baseActivity == null) return;

    if (!baseActivity.isLaunchAllowed()) return;

    Class<?> detailActivity = getDetailClass();
    if (detailActivity == null) {
      return;
    }

    if (!CoreUtils.isNotEmpty(posts)) return;

    Intent intent = new Intent(baseActivity, detailActivity);
    if (keepBundle != null) {
      intent.putExtras(keepBundle);
    }

    // The raw cast needs posts to be an ArrayList of Parcelable posts. keepBundle extras are
    // copied first, so any "posts" key in them is replaced.
    intent.putParcelableArrayListExtra("posts",
            (ArrayList) posts);

    baseActivity.startIntentOnce(intent);
  }

  public SearchFragmentFactory createSearchFragmentFactory() {
    return new SearchFragmentFactory();
  }

  // ========== BOOKMARK ===============

  public BookmarkFragment createBookmarkFragment() {
    return new BookmarkFragment();
  }

  public BookmarkFragment createOfflineBookmarkFragment() {
    return new OfflineBookmarkFragment();
  }

  public BookmarkFragment createRecentBookmarkFragment() {
    return new RecentBookmarkFragment();
  }

  // ==== prepare items
  public void prepareItems(ContentListFragment fragment, List<? extends IFlexItem> list) {
    // Bookmark lists keep the view types they have; any other list is passed with Post.class to
    // ViewTypeUtils.setAlternatingViewTypes.
    if (fragment instanceof BookmarkFragment) return;

    ViewTypeUtils.setAlternatingViewTypes(list, Post.class);
  }
}
