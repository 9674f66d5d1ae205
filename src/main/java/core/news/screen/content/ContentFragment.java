/*
 * Runs one background load at a time and merges each result into a shared ContentData that holds
 * the items and whether more can be loaded. startLoad cancels any running task. Then onPreLoad
 * runs on the main thread, fetchData and transformData run on a worker thread, and onDataLoaded
 * merges the result back on the main thread and hands it to onLoadResult. The refreshing and
 * loadMore flags decide whether a result replaces or extends the data; subclasses set refreshing
 * and loadMore() sets loadMore. The first load starts from onActivityCreated.
 */
package core.news.screen.content;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import core.news.data.ContentData;
import core.news.data.base.IFlexItem;
import core.news.screen.BaseFragment;
import core.news.util.CoreUtils;

import java.util.List;

public abstract class ContentFragment extends BaseFragment {

    /**
     * Optional spinner; every show and hide call checks it for null.
     */
    protected View loadingView;
    protected boolean loadMore;
    protected boolean refreshing;

    private ContentData contentData;
    private AsyncTask<Void, Void, ContentData> loadTask;

    /**
     * A cancelled AsyncTask does not reach onPostExecute, so only the newest task's result is
     * merged. Any exception thrown by fetchData or transformData is printed and turned into a null
     * result.
     */
    @SuppressLint("StaticFieldLeak")
    private void startLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new AsyncTask<Void, Void, ContentData>() {
            protected ContentData loadData(Void... params) {
                try {
                    return transformData(fetchData());
                } catch (Throwable t) {
                    t.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ContentData contentData) {
                onDataLoaded(contentData);
            }

            @Override
            protected void onPreExecute() {
                onPreLoad();
            }

            @Override
            protected ContentData doInBackground(Void... params) {
                return loadData(params);
            }
        };
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void onPreLoad() {
        // During load-more the spinner stays hidden because content is already on screen.
        if (!loadMore && loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected ContentData fetchData() {
        return null;
    }

    protected boolean shouldKeepItems() {
        return false;
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void onEmptyResult() {
    }

    protected boolean isRefreshEnabled() {
        return false;
    }

    protected ContentData transformData(ContentData contentData) {
        return contentData;
    }

    /**
     * Enable load more
     */
    protected void enableLoadMore() {
        if (contentData != null) {
            contentData.setCanLoadMore(true);
        }
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public boolean isRefresh() {
        return refreshing;
    }

    protected Bundle createLoadBundle() {
        // Describes the current load mode to the data source; first_page comes from isFirstPage,
        // which subclasses override.
        Bundle args = new Bundle();
        args.putBoolean("load_more", isLoadMore());
        args.putBoolean("refresh", isRefresh());
        args.putBoolean("first_page", isFirstPage());
        return args;
    }

    protected boolean isFirstPage() {
        return false;
    }

    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    public void setRefreshEnabled(boolean enabled) {

    }

    @Override
    public void scrollToTop() {
        scrollTo(0);
    }

    protected boolean canLoadMore() {
        return contentData != null && contentData.canLoadMore();
    }

    protected void onLoadResult(ContentData contentData) {
        hideLoading();
        // An empty or null result calls onEmptyResult only on a refresh with shouldKeepItems
        // false, so an empty load-more page leaves the list alone.
        boolean hasMoreData = contentData != null && contentData.hasData();
        if (hasMoreData) {
            onContentLoaded(contentData);
        } else {
            if (refreshing && !shouldKeepItems()) {
                onEmptyResult();
            }
        }
    }

    @Override
    public void onItemsLoaded(int index, List<? extends IFlexItem> items) {
        super.onItemsLoaded(index, items);
        // An empty item list restarts loading from the first page.
        if (!CoreUtils.isNotEmpty(items)) {
            reloadFromStart();
        }
    }

    protected void onContentLoaded(ContentData contentData) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reloadFromStart();
    }

    protected void reloadFromStart() {
        reload(false);
    }

    /**
     * onReset runs before the new task starts, so subclass state is cleared first.
     */
    protected void reload(boolean reset) {
        if (reset) {
            onReset();
        }
        startLoad();
    }

    /**
     * Called when a reload starts over from scratch; subclasses reset their own state here.
     */
    protected void onReset() {

    }

    protected void loadMore() {
        // Set before startLoad so onPreLoad and createLoadBundle see it; onDataLoaded clears it.
        loadMore = true;
        startLoad();
    }

    public ContentData getContentData() {
        return contentData;
    }

    protected void onDataLoaded(ContentData result) {
        // Results arriving after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }

        if (contentData == null) {
            contentData = new ContentData();
        }

        if (result != null) {
            List<? extends IFlexItem> items = result.getItems();
            // A refresh replaces the data unless the result is empty and shouldKeepItems is true;
            // any other load appends. For example, a refresh that returns nothing with
            // shouldKeepItems true keeps the old list.
            if (refreshing) {
                if (result.hasData() || !shouldKeepItems()) {
                    contentData.setData(items);
                }
            } else {
                contentData.addData(items);
            }
        }

        boolean hasMoreData = result != null && result.hasData();
        // A non-empty result keeps paging on and an empty or null one turns it off, so canLoadMore
        // becomes false after the last page.
        contentData.setCanLoadMore(hasMoreData);

        // refreshing is still set here; ContentListFragment reads it in onLoadResult before
        // clearing it.
        onLoadResult(result);

        loadTask = null;

        // Cleared only after the merge, so scroll callbacks checking loadMore cannot start a
        // second load-more meanwhile.
        if (loadMore) {
            loadMore = false;
        }
    }

    public void scrollTo(int position) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onPostExecute from merging a result into a destroyed fragment.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }
}
