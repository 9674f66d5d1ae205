/*
 * Lists locally stored posts of one post type (1 here, 10 in RecentBookmarkFragment) for the
 * category in the "category" argument, with id "0" when there is none. Unlike the parent, a swiped
 * post has its stored row deleted by id and type rather than its bookmark flag cleared, and
 * delete-all removes by type and category. A set category supplies the toolbar title and the name
 * used in delete-all. The delete-all dialog offers a keep-bookmark checkbox only for the recent
 * type, and with keepBookmark true the list is reloaded afterwards. Reloading on resume after
 * bookmark changes is turned off.
 */
package core.news.screen.bookmark.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import core.news.adapter.item.DescriptionItem;
import core.news.data.ContentData;
import core.news.data.category.Category;
import core.news.data.post.Post;
import core.news.database.NewsDbManager;
import core.news.screen.bookmark.BookmarkActivity;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.List;

public class OfflineBookmarkFragment extends BookmarkFragment {
  /**
   * Starts true and changes only through the checkbox, which exists only for the recent type. The
   * offline type therefore always deletes with true and then reloads.
   */
  private boolean keepBookmark = true;
  private Category category;

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // Arguments come from BookmarkActivity.createOfflineFragment.
    Bundle arg = getArguments();
    if (arg != null) {
      category = arg.getParcelable("category");
      if (category != null && getActivity() instanceof BookmarkActivity) {
        ((BookmarkActivity) getActivity()).setToolbarTitle(getBookmarkedTitle());
      }
    }
  }

  @Override
  protected ContentData fetchData() {
    // "0" is the same fallback id that deleteAllFromStore uses.
    String ctrgId = category != null ? category.getId() : "0";

    List<Post> posts = NewsDbManager.getInstance().getPostStore()
        .listPosts(getPostJsonKey(), ctrgId, getContentClass(), getPostType());

    if (CoreUtils.isNotEmpty(posts)) {
      Log.e("xxx", "onLoadItems offline: " + posts.size());
      for (Post post : posts) {
        // Unlike the parent, the view type is left unchanged.
        post.setUseDefaultAction(true);
      }
    }

    return new ContentData(posts);
  }

  @Override
  protected DescriptionItem createEmptyItem() {
    DescriptionItem item = super.createEmptyItem();
    item.setDesc(getString(R.string.msg_offline_empty));
    return item;
  }

  @Override
  protected boolean canLoadMore() {
    return false;
  }

  @Override
  protected void onDataLoaded(ContentData data) {
    super.onDataLoaded(data);

    NewsDbManager dbManager = NewsDbManager.getInstance();
    Log.e("xxx", "count: " + dbManager.getPostStore().countDownloaded("0"));
  }

  @Override
  public String getBookmarkedTitle() {
    return category != null ? category.getTitle() : super.getBookmarkedTitle();
  }

  @Override
  protected void confirmDeleteAll() {
    // Replaces the parent's confirm dialog with a custom view that holds the keep-bookmark
    // checkbox.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    View checkBoxView = LayoutInflater.from(getContext()).inflate(R.layout.news_dialog_offline_delete_all, null);
    CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.chk_box_keep_bookmark);
    if (isRecentType()) {
      checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          keepBookmark = isChecked;
        }
      });
    } else {
      checkBox.setVisibility(View.GONE);
    }
    builder.setView(checkBoxView);

    builder.setPositiveButton(getString(R.string.delete_all), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        deleteAllBookmarks(keepBookmark);
      }
    });
    // A null listener makes the cancel button just dismiss the dialog.
    builder.setNegativeButton(getString(R.string.cancel), null);
    builder.show();
  }

  @Override
  protected void removeFromCache(Post post) {
    if (post == null) {
      return;
    }

    NewsDbManager dbManager = NewsDbManager.getInstance();
    if (dbManager != null) {
      // Deletes the row for this post type, even for posts that are not bookmarked.
      dbManager.getPostStore().deleteById(post.getId(), getPostType());
    }
  }

  @Override
  protected void reloadAfterBookmarkChange() {

  }

  protected int getPostType() {
    return 1;
  }

  private boolean isRecentType() {
    return getPostType() == 10;
  }

  @Override
  protected int deleteAllFromStore(boolean keepBookmark) {
    NewsDbManager dbManager = NewsDbManager.getInstance();
    if (dbManager != null) {
      String ctrgId = category == null ? "0" : category.getId();
      // The category id falls back to "0", as it does in fetchData.
      return dbManager.getPostStore().deleteByType(keepBookmark, ctrgId, getPostType());
    }

    return 0;
  }

  @Override
  protected void onDeleteAllFinished(boolean keepBookmark) {
    super.onDeleteAllFinished(keepBookmark);
    // The parent has already refreshed the placeholder and closed the action layout; a reload then
    // shows whatever the store still holds.
    if (keepBookmark) {
      reload(true);
    }
  }
}
