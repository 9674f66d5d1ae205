/*
 * Loads posts from the navigator's DataProvider using configs passed in the arguments, or from
 * posts already held in PostCache, and shows them in the list inherited from ContentListFragment.
 * The parent deduplicates each loaded page, and it is then regrouped for the current view type
 * before it is appended. When a subclass enables the offline fallback and nothing was loaded,
 * cached offline posts are shown and load-more stays off until a later fetch loads data.
 */
package core.news.screen.content;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import core.news.adapter.holder.BaseHolder;
import core.news.adapter.item.DescriptionItem;
import core.news.api.DataProvider;
import core.news.data.ContentData;
import core.news.data.base.IFlexItem;
import core.news.data.config.DataProviderConfig;
import core.news.data.post.Post;
import core.news.helper.OfflineCache;
import core.news.helper.PostCache;
import core.news.screen.BaseActivity;
import core.news.util.CoreUtils;
import core.news.util.ItemUtils;

import fb.baomoi.tin19h.R;

import java.util.List;

public class DataProviderFragment extends ContentListFragment {

    private List<DataProviderConfig> providerConfigs;
    private boolean usingLocalData;

    @Override
    protected ContentData transformData(ContentData contentData) {
        ContentData modified = super.transformData(contentData);
        // isCacheEnabled is true here, so every non-empty page passes through buildItems for the
        // saved view type and arrives grouped, with ads if grouping is enabled.
        if (modified != null && modified.hasData() && isCacheEnabled()) {
            modified.setData(groupByConfig(modified.getItems()));
        }
        return modified;
    }

    @Override
    public void restoreArguments(Bundle args) {
        super.restoreArguments(args);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // providerConfigs stays null without arguments and is passed to the provider
            // unchanged.
            providerConfigs = arguments.getParcelableArrayList("data_provider_configs");
        }
    }

    @Override
    public void onItemClick(View view, BaseHolder holder) {
        IFlexItem flexItem = holder.getItem();
        if (flexItem instanceof Post) {
            // A tap on the content area hands the adapter list, the clicked position and
            // getDetailPostLimit (50) to filterByTypeFrom, then opens the returned posts together.
            if (view.getId() == R.id.layout_content) {
                List<? extends IFlexItem> items = adapter.getItems();
                int itemIndex = holder.getAdapterPosition();
                int rangeSize = getDetailPostLimit();
                List<Post> postsNeedToBuild = ItemUtils.filterByTypeFrom(items, Post.class, itemIndex, rangeSize);
                getNavigator().openPosts((BaseActivity) getActivity(), postsNeedToBuild);
            } else if (view.getId() == R.id.tv_category_name) {
            }
        }
    }

    @Override
    protected ContentData fetchData() {
        ContentData data = null;
        // Posts are taken from the cache on every fetch, refresh or not. For example, 25 cached
        // posts on a non-refresh load are used directly; with 20 or fewer the provider is asked
        // instead.
        List<? extends IFlexItem> posts = PostCache.getInstance().takePosts();
        // Use the cached posts when not refreshing and enough of them are available
        if (refreshing || !CoreUtils.isNotEmpty(posts) || posts.size() <= 20) {
            // Without a context the fetch returns null.
            if (getContext() == null) {
                return null;
            }
            DataProvider dataProvider = getNavigator().getDataProvider();
            if (dataProvider != null) {
                data = dataProvider.loadFallbackContent(getContext(), providerConfigs, createLoadBundle());
            }
        } else {
            data = new ContentData(posts);
        }

        boolean hasData = data != null && data.hasData();
        // Nothing loaded: fall back to offline posts unless content is already shown
        if (!hasData && useOfflineFallback()) {
            final ContentData temp = new ContentData();

            ContentData contentData = getContentData();
            // If content is already listed, an empty ContentData is returned, so the list stays
            // and onDataLoaded turns load-more off.
            boolean blockLoadMore = contentData != null && contentData.hasData();
            if (blockLoadMore) {
                return temp;
            }

            temp.setData(loadOfflinePosts());
            // Marks the data as offline so canLoadMore refuses further pages.
            usingLocalData = true;
            data = temp;
        } else {
            usingLocalData = false;
        }

        return data;
    }

    protected boolean useOfflineFallback() {
        // Off by default; when false, a fetch that loaded nothing returns whatever the provider
        // gave, possibly null.
        return false;
    }

    protected List<? extends IFlexItem> loadOfflinePosts() {
        return OfflineCache.getInstance().loadCachedPosts(getActivity(), getDataSourceName());
    }

    protected int getDetailPostLimit() {
        return 50;
    }

    @Override
    protected boolean shouldKeepItems() {
        // A refresh that returns nothing keeps the current list instead of showing the empty
        // placeholder.
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        return true;
    }

    @Override
    protected void setupRecyclerView() {
        super.setupRecyclerView();
        // Adds a vertical divider between rows; runs from initData after recyclerView is found.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    @Override
    protected DescriptionItem createEmptyItem() {
        DescriptionItem item = super.createEmptyItem();
        item.setDesc(getString(R.string.msg_empty_data));
        return item;
    }

    @Override
    public boolean isCacheEnabled() {
        return true;
    }

    @Override
    protected boolean canLoadMore() {
        // No load-more while offline posts are shown; usingLocalData clears on a fetch that loads
        // data or does not fall back.
        return !usingLocalData && super.canLoadMore();
    }

    @Override
    protected void onContentLoaded(ContentData contentData) {
        super.onContentLoaded(contentData);
    }

    protected String getDataSourceName() {
        // Null by default; passed to OfflineCache as the source to read offline posts from.
        return null;
    }

    public List<DataProviderConfig> getProviderConfigs() {
        return providerConfigs;
    }
}
