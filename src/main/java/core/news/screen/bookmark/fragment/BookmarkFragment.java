/*
 * Reads bookmarked posts from NewsDbManager's post store in fetchData, gives each default-action
 * handling and view type 20, and shows them through the inherited adapter with refresh, load-more
 * and item keeping all off. createLayoutManager attaches a swipe helper and an item animator.
 * Swipes feed addPendingDelete, and the animator keeps the placeholder and the activity's menu
 * button in step after each removal. The action layout (status text, undo, delete-all and cancel
 * buttons) opens and closes from the activity's menu button via onActionMenuClicked, and whether
 * it is visible decides whether rows can be swiped. Delete-all runs on an AsyncTask in this order:
 * clear the UI, commit pending deletes, delete in the store, then onDeleteAllFinished. Subclasses
 * change which store entries are touched by overriding removeFromCache, deleteAllFromStore,
 * fetchData and confirmDeleteAll.
 */
package core.news.screen.bookmark.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import core.news.adapter.holder.BaseHolder;
import core.news.adapter.holder.FooterHolder;
import core.news.adapter.item.DescriptionItem;
import core.news.data.ContentData;
import core.news.data.base.IFlexItem;
import core.news.data.post.Post;
import core.news.database.NewsDbManager;
import core.news.screen.BaseActivity;
import core.news.screen.bookmark.BookmarkActivity;
import core.news.screen.content.DataProviderFragment;
import core.news.util.CoreUtils;
import core.news.util.ItemUtils;

import fb.baomoi.tin19h.R;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Lists bookmarked posts. While the action layout is open, swiping a post removes it from the list
 * and holds it as a pending delete. The delete can be undone until the next swipe, item click,
 * menu toggle or onPause(). Ending that window with flushPendingDeletes still removes the posts from
 * the store; it does not restore them.
 */
public class BookmarkFragment extends DataProviderFragment {
  protected View actionLayout;
  protected TextView statusText;
  protected ImageButton undoButton;
  protected ImageButton deleteAllButton;
  protected ImageButton cancelButton;
  /**
   * Mirror of actionLayout's visibility, read by getMovementFlags. toggleActionLayout and
   * setActionLayoutVisible keep it in step.
   */
  protected boolean actionLayoutVisible;

  /**
   * Set once anything was removed. onPause() then notifies BookmarkActivity of the change.
   */
  private boolean hasPendingChanges;
  /**
   * Keyed by the adapter position at swipe time so undoDelete can reinsert the post at the same
   * place. It holds at most one entry, because addPendingDelete clears it before each put.
   */
  private SortedMap<Integer, Post> pendingPosts;

  /**
   * Earlier pending posts are removed from the store before the new one is held, so only the
   * latest swipe can be undone. For example, swiping A at 3 and then B at 5 removes A from the
   * store and leaves {5: B}.
   */
  private void addPendingDelete(int position, Post post) {
    if (pendingPosts == null) {
      pendingPosts = new TreeMap<>();
    } else if (pendingPosts.size() > 0) {
      for (int pos : pendingPosts.keySet()) {
        Post p = pendingPosts.get(pos);
        if (p != null) {
          removeFromCache(p);
        }
      }
      pendingPosts.clear();
    }
    pendingPosts.put(position, post);
    showUndoMessage(post.getTitle());

    hasPendingChanges = true;
  }

  private void showUndoMessage(String title) {
    // msg_del_temp is formatted with the swiped post's title.
    statusText.setText(String.format(getString(R.string.msg_del_temp), title));
    undoButton.setVisibility(View.VISIBLE);
  }

  private void hideUndoMessage() {
    statusText.setText(getString(R.string.undo_guide));
    undoButton.setVisibility(View.GONE);
  }

  private void undoDelete() {
    if (pendingPosts != null && pendingPosts.size() > 0) {
      // When only the placeholder remains because the last post was swiped, it is cleared first so
      // the post does not appear beside it.
      if (adapter.getItemCount() == 1 && adapter.isPlaceholderOnly()) {
        adapter.clearItems();
      }

      adapter.insertItems(pendingPosts);
      pendingPosts.clear();

      // The menu is shown again because the item animator hid it when the list became
      // placeholder-only.
      if (!adapter.isPlaceholderOnly()) {
        setActivityActionMenuVisible(true);
      }
    }
    // The guide text is restored even when nothing was pending.
    hideUndoMessage();
  }

  /**
   * Returns 0 for both null and non-null posts; its only effect is removeFromCache, so a
   * subclass's removeFromCache decides what is deleted here.
   */
  protected int deleteBookmarkSync(Post post) {
    if (post == null) {
      return 0;
    }

    removeFromCache(post);
    return 0;
  }

  private void flushPendingDeletes() {
    commitPendingDeletes(false);
  }

  /**
   * Called both from the UI thread and from deleteAllBookmarks' background thread, and
   * synchronized on the fragment. deleteImmediately chooses deleteBookmarkSync over
   * removeFromCache; in this class both reach removeFromCache.
   */
  private synchronized void commitPendingDeletes(boolean deleteImmediately) {
    boolean hasChecked = false;
    if (pendingPosts != null && pendingPosts.size() > 0) {
      hasChecked = true;
      for (int pos : pendingPosts.keySet()) {
        Post p = pendingPosts.get(pos);
        if (p != null) {
          if (deleteImmediately) {
            deleteBookmarkSync(p);
          } else {
            removeFromCache(p);
          }
        }
      }
      // After the clear, undo has nothing left to restore.
      pendingPosts.clear();
    }
    Log.e("xxx", "checkCacheItemsAndDelete. Has checked: " + hasChecked);
  }

  protected void toggleActionMenu() {
    toggleActionLayout();
    if (!actionLayoutVisible) {
      // Closing the layout resets the status text and hides undo. Opening it leaves them as they
      // are.
      hideUndoMessage();
    }
  }

  private void updateActivityActionMenu() {
    if (getActivity() instanceof BookmarkActivity) {
      // Reads the view itself rather than actionLayoutVisible.
      boolean active = actionLayout.getVisibility() == View.VISIBLE;
      ((BookmarkActivity) getActivity()).setMenuSelected(active);
    }
  }

  private void toggleActionLayout() {
    // Anything other than VISIBLE, INVISIBLE included, becomes VISIBLE.
    actionLayout.setVisibility(actionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    actionLayoutVisible = actionLayout.getVisibility() == View.VISIBLE;
    updateActivityActionMenu();
  }

  private void setActionLayoutVisible(boolean visible) {
    if (actionLayout != null) {
      actionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
      actionLayoutVisible = visible;
    }
    // Hiding also hides the activity's menu button, which is how onReset and delete-all remove it
    // until data reloads.
    setActivityActionMenuVisible(visible);
    updateActivityActionMenu();
  }

  private void setActivityActionMenuVisible(boolean visible) {
    if (getActivity() instanceof BookmarkActivity) {
      ((BookmarkActivity) getActivity()).setMenuVisible(visible);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads only when ItemUtils reports a bookmark change.
    if (ItemUtils.isBookmarkChanged(getActivity())) {
      reloadAfterBookmarkChange();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Leaving the screen commits swipes, so undo is not possible on return.
    flushPendingDeletes();
    if (hasPendingChanges) {
      // Passes BookmarkActivity.class to the inherited notifyDataChanged, and only after something
      // was removed.
      notifyDataChanged(this, BookmarkActivity.class);
    }
  }

  protected void reloadAfterBookmarkChange() {
    reload(true);
  }

  /**
   * Back from the list ends the undo window: pending deletes are committed.
   */
  public void handleBackPressed() {
    flushPendingDeletes();
  }

  @Override
  public void onItemClick(View view, BaseHolder holder) {
    super.onItemClick(view, holder);

    // Opening a post ends the undo window.
    flushPendingDeletes();
    hideUndoMessage();
  }

  protected void confirmDeleteAll() {
    ((BaseActivity) getActivity()).showConfirmDialog(String.format(getString(R.string.msg_del_all), getBookmarkedTitle()), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        deleteAllBookmarks(false);
      }
    });
  }

  protected void removeFromCache(Post post) {
    if (post == null) {
      return;
    }

    NewsDbManager dbManager = NewsDbManager.getInstance();
    // Only clears the bookmark flag, and only when it is set; the post itself stays in the store.
    // When there is no manager, nothing happens.
    if (dbManager != null && dbManager.getPostStore().isBookmarked(post.getId())) {
      dbManager.getPostStore().setBookmark(post, false);
    }
  }

  protected void deleteBookmark(final Post post) {
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected Integer doInBackground(Void... voids) {
        return deleteBookmarkSync(post);
      }

      @Override
      protected void onPostExecute(Integer result) {
        // Skips the hook when the fragment has left its activity while the task ran.
        if (isAdded()) {
          if (result == null) {
            return;
          }

          onDeleteFinished();
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  protected String getPostJsonKey() {
    return getNavigator().getDetailPostKey();
  }

  protected Class getContentClass() {
    return getNavigator().getPostClass();
  }

  protected void onDeleteFinished() {

  }

  public String getBookmarkedTitle() {
    return getString(R.string.bookmarked_news);
  }

  @Override
  protected ContentData fetchData() {
    // Without both a content class and a post JSON key, nothing is queried and null is returned
    // rather than empty data.
    if (getContentClass() == null || getPostJsonKey() == null) {
      return null;
    }

    // Returns ContentData even when the list is empty, so the adapter can show the empty item.
    List<Post> bookmarkPosts = NewsDbManager.getInstance().getPostStore().listBookmarks(getPostJsonKey(), getContentClass());
    if (CoreUtils.isNotEmpty(bookmarkPosts)) {
      for (Post post : bookmarkPosts) {
        post.setUseDefaultAction(true);
        // Every bookmarked post gets default-action handling and view type 20 before display.
        post.setViewType(20);
      }
    }

    return new ContentData(bookmarkPosts);
  }

  @Override
  protected boolean shouldKeepItems() {
    // The list comes only from the local store, so items are not kept and refresh and load-more
    // are off.
    return false;
  }

  @Override
  protected void onReset() {
    super.onReset();
    // Each reset closes the action layout and hides the activity's menu button; onDataLoaded shows
    // the button again when items exist.
    setActionLayoutVisible(false);
  }

  @Override
  protected boolean isRefreshEnabled() {
    return false;
  }

  private DefaultItemAnimator itemAnimator = new DefaultItemAnimator() {
    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder holder) {
      super.onRemoveFinished(holder);

      // Runs after each removal animation, so the empty item appears once the last post is swiped
      // away.
      adapter.refreshPlaceholder();

      if (adapter.isPlaceholderOnly()) {
        setActivityActionMenuVisible(false);
      }
    }
  };

  private ItemTouchHelper.Callback swipeCallback = new ItemTouchHelper.Callback() {
    @Override
    public boolean isItemViewSwipeEnabled() {
      return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
      return false;
    }

    @Override
    public int getMovementFlags(RecyclerView view, RecyclerView.ViewHolder holder) {
      // Items can only be swiped away while the action layout is shown.
      if (actionLayoutVisible && !(holder instanceof FooterHolder)) {
        // Only START swipes are allowed, and there are no drag flags; footer rows never move.
        return makeMovementFlags(0, ItemTouchHelper.START);
      }

      return makeMovementFlags(0, 0);
    }

    @Override
    public boolean onMove(RecyclerView view, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
      return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
      int adapterPos = viewHolder.getAdapterPosition();
      IFlexItem item = adapter.getItem(adapterPos);
      if (item instanceof Post) {
        // The post is read before removeItem, while adapterPos still points at it.
        addPendingDelete(adapterPos, (Post) item);
      }

      adapter.removeItem(adapterPos);
    }
  };

  @Override
  protected boolean canLoadMore() {
    return false;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.news_fragment_bookmark;
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    // Uses this hook because recyclerView exists by now; attaches both the swipe helper and the
    // animator above.
    new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
    recyclerView.setItemAnimator(itemAnimator);
    return super.createLayoutManager();
  }

  @Override
  protected DescriptionItem createEmptyItem() {
    DescriptionItem item = super.createEmptyItem();
    item.setDesc(getString(R.string.msg_bookmark_empty));
    return item;
  }

  @Override
  protected void onDataLoaded(ContentData data) {
    super.onDataLoaded(data);

    if (getActivity() instanceof BookmarkActivity) {
      ((BookmarkActivity) getActivity()).setMenuVisible(CoreUtils.isNotEmpty(data.getItems()));
    }
  }

  public void onActionMenuClicked() {
    // The toggle comes first, so both opening and closing the layout end the undo window.
    toggleActionMenu();
    flushPendingDeletes();
  }

  @Override
  protected void initViews() {
    super.initViews();
    actionLayout = findView(R.id.layout_action);
    statusText = (TextView) rootView.findViewById(R.id.tv_status);
    statusText.setText(getString(R.string.undo_guide));
    undoButton = (ImageButton) rootView.findViewById(R.id.ib_undo);
    undoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        undoDelete();
      }
    });
    deleteAllButton = (ImageButton) rootView.findViewById(R.id.ib_del_all);
    // The delete-all and cancel buttons are optional in the layout; the undo button and status
    // text are required.
    if (deleteAllButton != null) {
      deleteAllButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          confirmDeleteAll();
        }
      });
    }
    cancelButton = (ImageButton) rootView.findViewById(R.id.ib_cancel);
    if (cancelButton != null) {
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Pending deletes are committed before the layout closes.
          flushPendingDeletes();
          toggleActionMenu();
        }
      });
    }
  }

  protected void deleteAllBookmarks(final boolean keepBookmark) {
    new AsyncTask<Void, Void, Integer>() {
      @Override
      protected void onPreExecute() {
        // Runs on the UI thread: empties the list, shows loading and toggles the action layout,
        // which closes it when it was open.
        adapter.clearItems();
        showLoading();
        toggleActionMenu();
      }

      @Override
      protected Integer doInBackground(Void... voids) {
        // Ensure there are no remaining items waiting to commit delete.
        commitPendingDeletes(true);

        // The returned count decides whether the success snackbar appears.
        return deleteAllFromStore(keepBookmark);
      }

      @Override
      protected void onPostExecute(Integer result) {
        if (isAdded()) {
          if (result == null) {
            return;
          }

          Log.d("BookmarkFragment", "onPostExecute() called with: integer = [" + result + "]");
          // The success message appears only when the store reports at least one deleted row.
          if (result > 0) {
            ((BaseActivity) getActivity()).showIndefiniteSnackbar(getString(R.string.msg_del_all_success));
          }

          hideLoading();
          onDeleteAllFinished(keepBookmark);
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  protected int deleteAllFromStore(boolean keepBookmark) {
    NewsDbManager dbManager = NewsDbManager.getInstance();
    // keepBookmark is ignored here; OfflineBookmarkFragment passes it to the store. Without a
    // manager the count is 0.
    return dbManager != null ? dbManager.getPostStore().deleteBookmarked() : 0;
  }

  protected void onDeleteAllFinished(boolean keepBookmark) {
    if (adapter != null) {
      // After clearItems, refreshing the placeholder lets the empty item show.
      adapter.refreshPlaceholder();
    }
    setActionLayoutVisible(false);
    // Makes onPause() notify BookmarkActivity even when nothing was swiped.
    hasPendingChanges = true;
  }
}
