/*
 * Shows ContentFragment results in a RecyclerView through a NewsAdapter, with pull-to-refresh,
 * scroll-triggered load-more and optional ad injection. initData finds the views and sets the
 * layout manager, and initViews adds the scroll listener and builds the first adapter.
 * transformData deduplicates each loaded page against the adapter and onContentLoaded appends it;
 * a refresh clears the adapter first. buildItems reshapes a list for a view type into grouped
 * posts, single posts or navigator-prepared items, each optionally interleaved with ads. Lifecycle
 * and visibility changes go to the adapter's holders as pause, resume, release and back-press
 * calls.
 */
package core.news.screen.content;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import core.news.adapter.NewsAdapter;
import core.news.adapter.ViewTypeUtils;
import core.news.adapter.holder.BaseHolder;
import core.news.adapter.holder.SearchCallback;
import core.news.adapter.item.DescriptionItem;
import core.news.apps.AdInjector;
import core.news.apps.ad.RefreshableViewHolder;
import core.news.ads.AdPlacer;
import core.news.ads.DualAdPlacer;
import core.news.ads.WebAdPlacer;
import core.news.data.ContentData;
import core.news.data.base.IFlexItem;
import core.news.data.post.Post;
import core.news.data.post.PostGroup;
import core.news.helper.PostCache;
import core.news.nav.ItemFactory;
import core.news.settings.AppSettings;
import core.news.util.CoreUtils;
import core.news.util.ItemUtils;
import core.news.util.ViewUtils;
import core.news.view.PagerRecyclerView;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentListFragment extends ContentFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseHolder.ClickListener, BaseHolder.ActionListener, BaseHolder.TouchListener {

    private static final String TAG = "d";

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected NewsAdapter adapter;
    /**
     * Read from the resolve_scroll argument; onContentLoaded only clears it.
     */
    private boolean resolveScroll;

    /**
     * Notifies every adapter position that currently has a laid-out holder;
     * findViewHolderForAdapterPosition returns null for the others, which are skipped. Afterwards
     * a PagerRecyclerView is asked to scroll back a page.
     */
    private void notifyVisibleItemsChanged() {
        if (adapter != null && adapter.getItemCount() > 0) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                BaseHolder holder = (BaseHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    adapter.notifyItemChanged(i);
                }
            }
            if (recyclerView instanceof PagerRecyclerView) {
                ((PagerRecyclerView) recyclerView).scrollBackPage();
            }
        }
    }

    /**
     * Walks only the attached child views and lets holders that implement RefreshableViewHolder
     * refresh themselves, with no adapter notification.
     */
    private void rebindViewHolders() {
        if (recyclerView != null && adapter != null) {
            final int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View holderView = recyclerView.getChildAt(i);
                final RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(holderView);
                if (vh instanceof RefreshableViewHolder) {
                    ((RefreshableViewHolder) vh).refresh();
                }
            }
        }
    }

    private void clearAdapter() {
        if (recyclerView != null && adapter != null) {
            recyclerView.setAdapter(null);
        }
    }

    private void setPagingEnabled(boolean enabled) {
        if (recyclerView instanceof PagerRecyclerView) {
            ((PagerRecyclerView) recyclerView).setEnablePaging(enabled);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Self-refreshing holders are refreshed on every pause.
        rebindViewHolders();
    }

    @Override
    public void onStop() {
        // Holders are paused before the base stop runs.
        pauseItems();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The adapter is detached before super.onDestroy cancels any pending load.
        if (isGroupingEnabled()) {
            clearAdapter();
        }
        super.onDestroy();
    }

    @Override
    public void onTouch(MotionEvent event, BaseHolder holder) {

    }

    @Override
    public void onItemClick(View view, BaseHolder holder) {

    }

    @Override
    public void onRecycled(BaseHolder holder) {

    }

    @Override
    public void onBound(BaseHolder holder) {

    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh() called");
        refreshData();
    }

    @Override
    protected ContentData transformData(ContentData contentData) {
        // Only pages added by load-more are deduplicated; a refresh replaces the whole list. Runs
        // on the load task's worker thread as part of the background step.
        if (!refreshing && contentData != null) {
            List<? extends IFlexItem> items = contentData.getItems();
            List<IFlexItem> toRemove = new ArrayList<>();
            if (adapter.getItems() != null) {
                List<IFlexItem> adapterItems = adapter.getItems();
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    IFlexItem item = adapterItems.get(i);
                    // Only Post items are compared, using contains and so equals; ads and other
                    // adapter items never remove anything. For example, adapter posts A, B and a
                    // new page A, C leave only C.
                    if (item instanceof Post) {
                        if (items.contains(item)) {
                            toRemove.add(item);
                        }
                    }
                }
                // The trimmed list is written back because later steps read the items through
                // contentData.getItems().
                items.removeAll(toRemove);
                contentData.setData(items);
            }
        }
        return contentData;
    }

    @Override
    public void onItemsLoaded(int type, List<? extends IFlexItem> items) {
        // super reloads from the first page when items is empty; otherwise the list is rebuilt for
        // the new view type and scrolled to the top.
        super.onItemsLoaded(type, items);
        onPageSelected(type);
        if (CoreUtils.isNotEmpty(items)) {
            adapter.setItems(buildItems(type, items));
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    @Override
    protected void onLoadResult(ContentData contentData) {
        // On a refresh with data, the adapter is cleared before super calls onContentLoaded, so
        // the append becomes a full replace. An empty refresh leaves the list as it is.
        if (refreshing && contentData != null && contentData.hasData()) {
            adapter.clearItems();
        }

        super.onLoadResult(contentData);

        // Cleared only after super, so onContentLoaded and onEmptyResult still see the refresh.
        if (refreshing) {
            refreshing = false;
        }

        // Stops the swipe indicator however the load ended.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.invalidate();
        }
    }

    @Override
    public void setRefreshEnabled(boolean enabled) {
        if (swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setEnabled(enabled);
    }

    protected void setItems(List<? extends IFlexItem> data) {
        // Builds a new adapter on every call and swaps it into the RecyclerView, so the callbacks
        // and empty item are set each time and the previous adapter's items are dropped.
        adapter = createAdapter();
        adapter.setContentCallback(this);
        adapter.setPageCallback(this);
        adapter.setActionListener(this);
        adapter.setEmptyItem(createEmptyItem());
        adapter.setItems(data);
        recyclerView.setAdapter(adapter);
    }

    protected DescriptionItem createEmptyItem() {
        DescriptionItem descriptionItem = new DescriptionItem();
        descriptionItem.setDesc(getString(R.string.msg_empty_data));
        return descriptionItem;
    }

    public int getViewType() {
        // View type stamped on each single post in buildItems for type 1.
        return 1501;
    }

    public ItemFactory getItemFactory() {
        // May be null; the ad methods below check for that and fall back.
        return getNavigator().createItemFactory();
    }

    @Override
    public void restoreArguments(Bundle args) {
        super.restoreArguments(args);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Defaults to false when the argument is missing.
            resolveScroll = arguments.getBoolean("resolve_scroll", false);
        }
    }

    /**
     * @return ad provider to inject secondary ad view to list
     */
    public AdPlacer.AdProvider getSecondaryAdProvider() {
        ItemFactory factory = getItemFactory();
        if (factory != null) {
            return factory.createDualItemProvider(this);
        }
        return null;
    }

    public boolean isGroupingEnabled() {
        return true;
    }

    /**
     * @return ad provider to inject ad view to list
     */
    public AdPlacer.AdProvider getPrimaryAdProvider() {
        ItemFactory factory = getItemFactory();
        if (factory != null) {
            return factory.createItemProvider(this);
        }
        return null;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected void loadInitialData() {
        // Creates the first adapter from getInitialItems (null by default) before any load
        // finishes, then applies the saved view type.
        setItems(getInitialItems());
        onPageSelected(AppSettings.getInstance().getViewType());
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                handleScrollState(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checked on every scroll event; canLoadMore returns false while a load-more is
                // running, so only one starts at a time.
                if (canLoadMore()) {
                    loadMore();
                }
                onListScrolled(dy);
            }
        });
        // Runs after the listener is attached and creates the adapter that scrolling and
        // canLoadMore read.
        loadInitialData();
    }

    public void releaseItems() {
        if (adapter == null) {
            return;
        }

        // Each holder the adapter returns is released; pauseItems and resumeItems follow the same
        // pattern and do nothing without an adapter or holders.
        List<SearchCallback> holders = adapter.getHolders();
        if (!CoreUtils.isNotEmpty(holders)) {
            return;
        }
        for (SearchCallback holder : holders) {
            holder.release();
        }
    }

    public void resumeItems() {
        if (adapter == null) {
            return;
        }

        List<SearchCallback> holders = adapter.getHolders();
        if (!CoreUtils.isNotEmpty(holders)) {
            return;
        }
        for (SearchCallback holder : holders) {
            holder.resume();
        }
    }

    public void pauseItems() {
        if (adapter == null) {
            return;
        }
        List<SearchCallback> holders = adapter.getHolders();
        if (!CoreUtils.isNotEmpty(holders)) {
            return;
        }
        for (SearchCallback holder : holders) {
            holder.pause();
        }
    }

    public boolean offerBackPressToItems() {
        if (adapter == null) {
            return false;
        }

        boolean handled = false;
        // Returns false when there is no adapter or no holders.
        List<SearchCallback> holders = adapter.getHolders();
        if (!CoreUtils.isNotEmpty(holders)) {
            return false;
        }
        for (SearchCallback holder : holders) {
            // True if any holder used the back press, and every holder is asked.
            handled |= holder.handleBackPress();
        }
        return handled;
    }

    @Override
    public boolean handleBackPress() {
        // Holders get the back press first; the base handler runs only if none of them used it.
        if (offerBackPressToItems()) {
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    public void refreshChildren() {
        super.refreshChildren();
        // Turns paging back on for the existing data before refreshing, so load-more works again
        // after a list that had reached its end.
        enableLoadMore();
        onRefresh();
    }

    @Override
    protected boolean canLoadMore() {
        if (!super.canLoadMore()) {
            return false;
        }

        // Load-more starts when none is running, the last visible position (index 1 of the range)
        // is past 0, and at most getPreloadThreshold items remain after it. For example, 20 items
        // with last visible 18 give 20 - 18 = 2, which meets the default threshold of 2.
        int lastIndex = ViewUtils.getVisibleRange(recyclerView)[1];
        return !loadMore && lastIndex > 0 && (adapter.getItemCount() - lastIndex) <= getPreloadThreshold();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Lets holders close whatever a back press would close; the result is ignored.
        offerBackPressToItems();
    }

    protected void onListScrolled(int dy) {

    }

    protected int getPreloadThreshold() {
        return 2;
    }

    protected void handleScrollState(int newState) {
        if (isGroupingEnabled()) {
            // Once scrolling stops, the refresh is posted so it runs on a later turn of the
            // message queue, after this callback returns.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        rebindViewHolders();
                    }
                });
            }
        }
    }

    protected NewsAdapter createAdapter() {
        return new NewsAdapter();
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            resumeItems();
        } else {
            pauseItems();
        }
    }

    @Override
    public void onHide() {
        releaseItems();
        super.onHide();
    }

    protected void onPageSelected(int type) {

    }

    protected void setupRecyclerView() {
    }

    protected void refreshData() {
        // Set before reload so onPreLoad, createLoadBundle, transformData and onDataLoaded treat
        // the load as a refresh. The spinner is shown only when no real content is listed, and the
        // post cache is cleared after the load has started.
        refreshing = true;
        if (adapter == null || adapter.isPlaceholderOnly()) {
            showLoading();
        }
        reload(false);
        PostCache.getInstance().clear();
    }

    /**
     * Returns null for empty input. Types 2 and 1 keep only Post items and turn paging on: type 2
     * packs them into PostGroups of getGroupSize, and type 1 stamps getViewType on each post.
     * Every other type goes through preprocessItems and the navigator, uses the secondary ad
     * placer and turns paging off. Ads are injected only when grouping is enabled.
     */
    protected List<? extends IFlexItem> buildItems(int type, List<? extends IFlexItem> items) {
        if (CoreUtils.isNotEmpty(items)) {
            List<IFlexItem> data = new ArrayList<>();
            switch (type) {
                case 2:
                    List<Post> posts = ItemUtils.filterByType(items, Post.class);
                    if (CoreUtils.isNotEmpty(posts)) {
                        List<PostGroup> groups = groupPosts(posts);
                        if (isGroupingEnabled()) {
                            data.addAll(AdInjector.getInstance().injectAds(groups, createPrimaryAdPlacer(type), getPrimaryAdProvider()));
                        } else {
                            data.addAll(groups);
                        }
                    } else {
                        // With no posts an empty list is returned and paging is left unchanged.
                        return data;
                    }
                    break;
                case 1:
                    List<Post> secondaryItems = ItemUtils.filterByType(items, Post.class);
                    if (CoreUtils.isNotEmpty(secondaryItems)) {
                        ViewTypeUtils.setViewTypes(secondaryItems, getViewType());
                        List<? extends IFlexItem> adItems = secondaryItems;
                        if (isGroupingEnabled()) {
                            adItems = AdInjector.getInstance().injectAds(secondaryItems, createPrimaryAdPlacer(type), getPrimaryAdProvider());
                        }
                        data.addAll(adItems);
                    } else {
                        return data;
                    }
                    break;
                default:
                    List<? extends IFlexItem> itemsToAdd = preprocessItems(items);
                    if (CoreUtils.isNotEmpty(itemsToAdd)) {
                        getNavigator().prepareItems(this, itemsToAdd);
                        if (isGroupingEnabled()) {
                            data.addAll(AdInjector.getInstance().injectAds(itemsToAdd, createSecondaryAdPlacer(type), getSecondaryAdProvider()));
                        } else {
                            data.addAll(itemsToAdd);
                        }
                    }
                    // Paging is turned off even when nothing was added.
                    setPagingEnabled(false);
                    return data;
            }
            setPagingEnabled(true);
            return data;
        }
        return null;
    }

    protected List<? extends IFlexItem> preprocessItems(List<? extends IFlexItem> items) {
        return items;
    }

    protected List<? extends IFlexItem> getInitialItems() {
        return null;
    }

    /**
     * Without an item factory, a WebAdPlacer is built directly with the same intervals.
     */
    public AdPlacer createPrimaryAdPlacer(int viewType) {
        ItemFactory factory = getItemFactory();
        if (factory != null) {
            return factory.createPrimaryAdPlacer(this, getFirstAdInterval(viewType), getSecondAdInterval(viewType));
        }
        return new WebAdPlacer(getFirstAdInterval(viewType), getSecondAdInterval(viewType));
    }

    public AdPlacer createSecondaryAdPlacer(int viewType) {
        ItemFactory factory = getItemFactory();
        if (factory != null) {
            return factory.createSecondaryAdPlacer(this, getFirstAdInterval(viewType), getSecondAdInterval(viewType));
        }
        return new DualAdPlacer(getFirstAdInterval(viewType), getSecondAdInterval(viewType));
    }

    /**
     * Type 2 uses 4 for both intervals; every other type uses the AdPlacer defaults.
     */
    public int getFirstAdInterval(int viewType) {
        if (viewType == 2) {
            return 4;
        }
        return AdPlacer.DEFAULT_FIRST_INTERVAL;
    }

    public int getSecondAdInterval(int viewType) {
        if (viewType == 2) {
            return 4;
        }
        return AdPlacer.DEFAULT_SECOND_INTERVAL;
    }

    protected RecyclerView findRecyclerView() {
        return (RecyclerView) findView(R.id.recycler_view);
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only lists with caching enabled re-notify their visible rows, and only when the new
        // orientation is portrait.
        if (isCacheEnabled() && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            notifyVisibleItemsChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_content_list;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isFirstPage() {
        // Counts as the first page with no adapter, no items or only the placeholder; sent as
        // first_page in the load bundle.
        return adapter == null || adapter.getItemCount() == 0 || adapter.isPlaceholderOnly();
    }

    @Override
    protected void reload(boolean reset) {
        // On a reset the adapter is emptied before onReset and the new load run.
        if (reset && adapter != null) {
            adapter.clearItems();
        }
        super.reload(reset);
    }

    @Override
    protected void onContentLoaded(ContentData contentData) {
        // Items come already deduplicated by transformData, so they are appended unchanged.
        adapter.appendItems(contentData.getItems());
        onPageSelected(AppSettings.getInstance().getViewType());
        hideLoading();
        if (resolveScroll) {
            resolveScroll = false;
        }
    }

    @Override
    protected void onPreLoad() {
        // A refresh skips the spinner; otherwise it shows only when nothing real is listed.
        if (!refreshing && (adapter == null || adapter.isPlaceholderOnly())) {
            showLoading();
        }
    }

    @Override
    protected void onEmptyResult() {
        // Reached only on a refresh with an empty result while shouldKeepItems is false; the list
        // is emptied and the placeholder is shown.
        adapter.clearItems();
        adapter.refreshPlaceholder();
        onPageSelected(AppSettings.getInstance().getViewType());
    }

    protected List<? extends IFlexItem> groupByConfig(List<? extends IFlexItem> items) {
        return buildItems(AppSettings.getInstance().getViewType(), items);
    }

    /**
     * Splits posts into consecutive groups of getGroupSize, each with view type 1510, and the last
     * group holds the remainder. For example, 12 posts give groups of 5, 5 and 2. Returns null for
     * an empty list.
     */
    public List<PostGroup> groupPosts(List<? extends Post> posts) {
        if (CoreUtils.isNotEmpty(posts)) {
            List<PostGroup> groups = new ArrayList<>();
            List<Post> temp = new ArrayList<>();
            for (IFlexItem item : posts) {
                // A group is closed only when a further post would exceed the size, so no group is
                // ever empty.
                if (temp.size() >= getGroupSize()) {
                    PostGroup group = new PostGroup(getGroupSize());
                    group.setViewType(1510);
                    group.setPosts(temp);
                    groups.add(group);
                    temp = new ArrayList<>();
                }
                temp.add((Post) item);
            }
            if (temp.size() > 0) {
                PostGroup group = new PostGroup(getGroupSize());
                group.setViewType(1510);
                group.setPosts(temp);
                groups.add(group);
            }
            return groups;
        }
        return null;
    }

    public int getGroupSize() {
        return 5;
    }

    @Override
    protected void initData() {
        super.initData();
        loadingView = findView(R.id.layout_loading);
        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            swipeRefreshLayout.setOnRefreshListener(this);
            // isRefreshEnabled is applied only when the swipe layout exists.
            setRefreshEnabled(isRefreshEnabled());
        }
        // setupRecyclerView runs after recyclerView is found because subclasses use it there; the
        // layout manager is set last.
        recyclerView = findRecyclerView();
        setupRecyclerView();
        recyclerView.setLayoutManager(createLayoutManager());
    }

    @Override
    public void scrollTo(int position) {
        // Ignored until the list and its layout manager exist.
        if (recyclerView == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        recyclerView.getLayoutManager().scrollToPosition(position);
    }
}
