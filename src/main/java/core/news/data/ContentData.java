/*
 * Mutable holder for a list of items and a can-load-more flag. The list stays null until setItems,
 * addData or a non-null setData creates it. getItems hands out the live list, not a copy.
 */
package core.news.data;

import core.news.data.base.IFlexItem;
import core.news.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentData {

    private List<IFlexItem> mItems;
    private boolean mCanLoadMore;

    public ContentData() {
    }

    public ContentData(List<? extends IFlexItem> data) {
        mItems = new ArrayList<>(data);
    }

    /**
     * Empties the list in place without dropping it, and always re-enables loading more, even when
     * there were no items.
     */
    public void clear() {
        if (CoreUtils.isNotEmpty(mItems)) {
            mItems.clear();
        }
        setCanLoadMore(true);
    }

    /**
     * A null or empty argument changes nothing, so the list may stay null.
     */
    public void addData(List<? extends IFlexItem> data) {
        if (CoreUtils.isNotEmpty(data)) {
            if (mItems == null) {
                mItems = new ArrayList<>();
            }
            mItems.addAll(data);
        }
    }

    public List<? extends IFlexItem> getItems() {
        return mItems;
    }

    /**
     * Reuses the existing list object, so a list obtained earlier from getItems sees the new
     * contents. Null or empty input leaves an empty, non-null list.
     */
    public void setItems(List<? extends IFlexItem> items) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
        }

        if (CoreUtils.isNotEmpty(items)) {
            mItems.addAll(items);
        }
    }

    public boolean hasData() {
        return CoreUtils.isNotEmpty(mItems);
    }

    /**
     * Unlike setItems, this replaces the list reference. Null clears it to null. A list equal to
     * the current one keeps the current instance. Anything else gets a fresh copy, which is empty
     * when the input is empty.
     */
    public void setData(List<? extends IFlexItem> data) {
        if (data == null) {
            mItems = null;
        } else if (data.equals(mItems)) {
            // same content, keep the current list
        } else if (CoreUtils.isNotEmpty(data)) {
            mItems = new ArrayList<>(data);
        } else {
            mItems = new ArrayList<>();
        }
    }

    public boolean canLoadMore() {
        return mCanLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }
}
