/*
 * Tab page list on top of DataProviderFragment that appends a placeholder EmptyItem while more
 * content loads and removes every EmptyItem once a result arrives. It also pads the RecyclerView
 * by the tab bar height on the side where MainTabsFragment places the bar.
 */
package core.news.screen.main.tabs;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import core.news.adapter.item.EmptyItem;
import core.news.data.ContentData;
import core.news.data.base.IFlexItem;
import core.news.screen.content.DataProviderFragment;
import core.news.settings.AppSettings;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.List;

public class TabListFragment extends DataProviderFragment {
    /**
     * Returns 0 for layout managers that are not LinearLayoutManager, which loadMore treats as no
     * placeholder.
     */
    private int getLastVisiblePosition() {
        int position = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            position = linearLayoutManager.findLastVisibleItemPosition();
        }
        return position;
    }

    @Override
    protected void loadMore() {
        // Posted to the RecyclerView's queue, so the check runs after super.loadMore below has
        // been called.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int itemCount = adapter.getItemCount();
                int lastVisiblePosition = getLastVisiblePosition();
                // Skips when nothing past the first row is visible (0 or -1 for no position) or
                // the position is out of range.
                if (lastVisiblePosition <= 0 || lastVisiblePosition >= itemCount)
                    return;

                // The view type setting decides which EmptyItem constructor is used.
                if (AppSettings.getInstance().getViewType() == 0) {
                    adapter.addItem(new EmptyItem());
                } else {
                    adapter.addItem(new EmptyItem(1701));
                }
            }
        });
        super.loadMore();
    }

    @Override
    protected RecyclerView findRecyclerView() {
        RecyclerView recyclerView = super.findRecyclerView();
        if (recyclerView != null) {
            int tabLayoutHeight = getResources().getDimensionPixelSize(R.dimen.tab_layout_height);
            boolean tabLayoutEnabled = getNavigator().createTabBuilder().isTabLayoutEnabled();
            if (tabLayoutEnabled) {
                // Bottom padding matches a bar overlaid at the bottom; top padding matches a bar
                // added first in the root.
                recyclerView.setPadding(0, 0, 0, tabLayoutHeight);
            } else {
                recyclerView.setPadding(0, tabLayoutHeight, 0, 0);
            }
        }
        return recyclerView;
    }

    @Override
    protected void onLoadResult(ContentData result) {
        super.onLoadResult(result);
        // Each item's index is looked up again just before removal, because earlier removals shift
        // later positions.
        List items = adapter.getItemsOfType(EmptyItem.class);
        if (CoreUtils.isNotEmpty(items)) {
            for (IFlexItem item : (List<IFlexItem>) items) {
                int index = adapter.indexOf(item);
                if (index >= 0) adapter.removeItem(index);
            }
        }
    }

    @Override
    protected void onContentLoaded(ContentData result) {
        super.onContentLoaded(result);
    }
}
