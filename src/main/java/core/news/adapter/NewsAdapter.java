/*
 * Feeds a RecyclerView from one mutable list of IFlexItem, where each item's view type picks the
 * holder class and layout that createHolder builds. With no content, the list can hold a single
 * placeholder item. setItems, appendItems and refreshPlaceholder add it, and insertItem and
 * appendItems drop it before real content goes in. Every change to the list is followed by a
 * RecyclerView notify call, so the list and the screen stay in step. The RecyclerView callbacks
 * are forwarded to public methods that cast to BaseHolder and pass each lifecycle event on to the
 * holder. Listeners and per-type binders are handed to holders only when they are created.
 */
package core.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import core.news.adapter.holder.BaseHolder;
import core.news.adapter.holder.ClickHolder;
import core.news.adapter.holder.CompactThumbHolder;
import core.news.adapter.holder.DescHolder;
import core.news.adapter.holder.FooterHolder;
import core.news.adapter.holder.HeaderShimmerHolder;
import core.news.adapter.holder.ImageHolder;
import core.news.adapter.holder.PostGroupHolder;
import core.news.adapter.holder.RichTextHolder;
import core.news.adapter.holder.SearchCallback;
import core.news.adapter.holder.SmallCircleShimmerHolder;
import core.news.adapter.holder.SmallSquareShimmerHolder;
import core.news.adapter.holder.SmallThumbHolder;
import core.news.adapter.holder.SmallThumbShimmerHolder;
import core.news.adapter.holder.TabHolder;
import core.news.adapter.holder.ThumbHolder;
import core.news.adapter.holder.ThumbShimmerHolder;
import core.news.adapter.holder.TitleDateDescHolder;
import core.news.adapter.holder.TitleDateThumbHolder;
import core.news.adapter.holder.TransparentHolder;
import core.news.adapter.holder.EmptyHolder;
import core.news.adapter.holder.NativeVideoHolder;
import core.news.adapter.holder.WebVideoHolder;
import core.news.adapter.item.DescriptionItem;
import core.news.adapter.item.EmptyItem;
import core.news.apps.ad.FbNativeBigHolder;
import core.news.apps.ad.FbNativeMatchParentHolder;
import core.news.apps.ad.FbNativeSmallHolder;
import core.news.data.base.IFlexItem;
import core.news.log.AppLog;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedMap;

public class NewsAdapter extends RecyclerView.Adapter {
    /**
     * Null until the first add or set; getItemCount reports 0 while it is null.
     */
    private List<IFlexItem> items;
    private BaseHolder.ClickListener contentCallback;
    private BaseHolder.TouchListener pageCallback;
    private BaseHolder.ActionListener actionListener;
    /**
     * Placeholder reused whenever the list is found empty; when it is null, a new DescriptionItem
     * is built each time.
     */
    private DescriptionItem emptyItem;
    /**
     * Keyed by view type and read in createHolder; while it is null, no binder is attached.
     */
    private SparseArray<BaseHolder.Binder> binders;
    /**
     * Gains each created holder that implements SearchCallback; getHolders returns this same list.
     */
    private List<SearchCallback> holders = new ArrayList<>();

    /**
     * Creates the list if needed and adds one placeholder only when the list is empty; it sends no
     * notify call, so callers such as setItems and refreshPlaceholder do that.
     */
    public void addPlaceholderIfEmpty() {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.size() < 1) {
            final IFlexItem placeHolder = emptyItem == null ? new DescriptionItem() : emptyItem;
            items.add(placeHolder);
        }
    }

    public List<IFlexItem> getItems() {
        return items;
    }

    /**
     * Returns null rather than an empty list when the adapter holds nothing. Otherwise it returns
     * a new list of the matches, possibly empty, in adapter order; subclasses of clazz match too.
     */
    public <T> List<T> getItemsOfType(Class<T> clazz) {
        if (!CoreUtils.isNotEmpty(items)) {
            return null;
        }
        List<T> filteredItems = new ArrayList<>();
        for (IFlexItem item :
                items) {
            if (clazz.isInstance(item)) {
                filteredItems.add(clazz.cast(item));
            }
        }
        return filteredItems;
    }

    /**
     * Does nothing on an empty list; otherwise position must be in range. Only that position is
     * notified, and no placeholder is added back.
     */
    public void removeItem(int position) {
        if (CoreUtils.isNotEmpty(items)) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void recycleHolder(BaseHolder holder) {
        // Calling super rather than this.onViewRecycled matters, since the override below forwards
        // to this method and would loop.
        super.onViewRecycled(holder);
        holder.onRecycled();
    }

    public void attachHolder(BaseHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttach();
    }

    public void detachHolder(BaseHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetach();
    }

    /**
     * The item is set before onBound so the holder sees its new item when it reacts to binding.
     */
    public void bindHolder(BaseHolder holder, int position) {
        holder.setItem(items.get(position));
        holder.onBound();
    }


    public void setActionListener(BaseHolder.ActionListener callback) {
        actionListener = callback;
    }

    /**
     * Holders receive this listener when they are built, so holders created earlier keep the one
     * they were given.
     */
    public void setContentCallback(BaseHolder.ClickListener callback) {
        contentCallback = callback;
    }

    public void setPageCallback(BaseHolder.TouchListener callback) {
        pageCallback = callback;
    }

    public void setEmptyItem(DescriptionItem emptyItem) {
        this.emptyItem = emptyItem;
    }

    public void addItem(IFlexItem item) {
        // When the list is null, the position is 0 and insertItem creates the list.
        insertItem(item, items != null ? items.size() : 0);
    }

    /**
     * The position is clamped to 0..size: with 3 items, 7 becomes 3 (the end) and -2 becomes 0.
     */
    public void insertItem(IFlexItem item, int position) {
        // The placeholder is dropped before the null check, so even a null item empties a
        // placeholder-only list; the new item then lands at index 0.
        if (isPlaceholderOnly()) {
            items.clear();
            notifyDataSetChanged();
        }
        if (item == null) {
            return;
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        if (position < 0) {
            position = 0;
        }
        if (position >= items.size()) {
            position = items.size();
        }
        items.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The given items are copied into the adapter's own list, so later changes to the argument
     * list don't reach the adapter. Null or empty input leaves only the placeholder, and one full
     * refresh follows.
     */
    public void setItems(List<? extends IFlexItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        if (CoreUtils.isNotEmpty(items)) {
            this.items.addAll(items);
        }
        addPlaceholderIfEmpty();
        notifyDataSetChanged();
    }

    /**
     * Keys are applied in ascending order, and each key is an index into the list as it stands
     * after the earlier inserts. With 6 items and {2: a, 5: b}, a goes to index 2, then b goes to
     * index 5 of the now 7-long list. Null values are skipped. The adapter list must already
     * exist, and each key must be at most the current size at its step.
     */
    public void insertItems(final SortedMap<Integer, ? extends IFlexItem> items) {
        if (items == null || items.size() <= 0) {
            return;
        }
        Collection<Integer> keys = items.keySet();
        for (int key :
                keys) {
            IFlexItem item = items.get(key);
            if (item == null) {
                continue;
            }
            this.items.add(key, item);
            notifyItemInserted(key);
        }
    }

    /**
     * Linear scan comparing with item.equals; returns the first match, or -1 when there is no
     * match or no items.
     */
    public int indexOf(IFlexItem item) {
        if (!CoreUtils.isNotEmpty(items)) {
            return -1;
        }
        int index = 0;
        for (IFlexItem cmp : items) {
            if (item.equals(cmp)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public BaseHolder.ClickListener getContentCallback() {
        return contentCallback;
    }

    /**
     * Each case inflates its layout with attachToRoot false, because RecyclerView adds the view
     * itself. Types without a case go to createOtherViewHolder. The cases then register
     * search-capable holders and attach the binder for the type.
     */
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        AppLog.log("onCreateViewHolder() called with: parent = [" + parent + "], viewType = [" + viewType + "]");
        BaseHolder holder;
        switch (viewType) {
            // Some types share a holder class: 1020/1025 (ImageHolder), 1500/1501 (DescHolder,
            // same layout), 1030/1035 (WebVideoHolder, same layout). Types 20 and 25 are both
            // SmallThumbHolder but use different layouts.
            case 1020:
            case 1025:
                holder = new ImageHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_image_only, parent, false));
                break;
            case 1010:
                holder = new RichTextHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_text_only, parent, false));
                break;
            case 1:
                holder = new TitleDateThumbHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_item_big, parent, false));
                break;
            case 1500:
                holder = new DescHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_page_content_single, parent, false));
                break;
            case 20:
                holder = new SmallThumbHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_item_small, parent, false));
                break;
            case 30:
                holder = new ThumbHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_fill_image_card, parent, false));
                break;
            case 1030:
                // The video holders and FooterHolder are built without the content click listener.
                holder = new WebVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_video_web_view_item, parent, false));
                break;
            case 1040:
                holder = new NativeVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_video_native, parent, false));
                break;
            case 1035:
                holder = new WebVideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_video_web_view_item, parent, false));
                break;
            case 25:
                holder = new SmallThumbHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_item_small_line, parent, false));
                break;
            case 1201:
                holder = new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_no_data, parent, false));
                break;
            case 1220:
                TransparentHolder transparentHolder = new TransparentHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_transparent, parent, false));
                // The page and action listeners are read only when the holder is created, so they
                // must be set before this view type first appears.
                transparentHolder.setTouchListener(pageCallback);
                transparentHolder.setActionListener(actionListener);
                holder = transparentHolder;
                break;
            case 1001:
                holder = new TitleDateDescHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_detail_header_no_image, parent, false));
                break;
            case 1720:
                holder = new ClickHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_empty_news_detail_data, parent, false));
                break;
            case 1501:
                holder = new DescHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_page_content_single, parent, false));
                break;
            case 1510:
                holder = new PostGroupHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_page_content_multiple, parent, false));
                break;
            case 1730:
                holder = new EmptyHolder(contentCallback, LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_related_news_title, parent, false));
                break;
            case 1700:
                holder = new SmallThumbShimmerHolder(getContentCallback(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_loading_simple_circle_100, parent, false));
                break;
            case 1701:
                holder = new SmallCircleShimmerHolder(getContentCallback(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_loading_simple_circle, parent, false));
                break;
            case 1706:
                holder = new HeaderShimmerHolder(getContentCallback(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_loading_simple_horizontal, parent, false));
                break;
            case 1710:
                holder = new ThumbShimmerHolder(getContentCallback(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_shimmer_loading_match_parent, parent, false));
                break;
            case 1705:
                holder = new SmallSquareShimmerHolder(getContentCallback(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_loading_simple_horizontal_100, parent, false));
                break;
            case 21:
                holder = new CompactThumbHolder(contentCallback, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_item_small_thumb_text, parent, false));
                break;
            case 1750:
                holder = new TabHolder(contentCallback, LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_category, parent, false));
                break;
            case 1655:
                holder = new FbNativeSmallHolder(getContentCallback(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_fb_native_small, parent, false));
                break;
            case 1656:
                holder = new FbNativeBigHolder(getContentCallback(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_fb_native_big, parent, false));
                break;
            case 1657:
                holder = new FbNativeMatchParentHolder(getContentCallback(), LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.holder_fb_native_match_parent, parent, false));
                break;
            default:
                // Any view type outside the switch needs a subclass override of
                // createOtherViewHolder that returns a holder for it.
                holder = createOtherViewHolder(parent, viewType);
                break;
        }
        // Registered once per created holder, not per bind.
        if (holder instanceof SearchCallback) {
            holders.add((SearchCallback) holder);
        }
        // A Binder registered in binders for this view type is attached to every new holder of
        // that type.
        if (holder != null && binders != null) {
            BaseHolder.Binder binder = binders.get(viewType);
            holder.setBinder(binder);
        }

        return holder;
    }

    /**
     * Hook for subclasses to build holders for their own view types; this implementation returns
     * null.
     */
    public BaseHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Null when the adapter is empty; otherwise index must be in range.
     */
    public IFlexItem getItem(int index) {
        if (CoreUtils.isNotEmpty(items)) {
            return items.get(index);
        }
        return null;

    }

    /**
     * A lone placeholder is cleared first. The new items are then appended, or a placeholder is
     * added back if both the input and the list are empty. The range notify covers only what was
     * added: 4 real items plus 3 new gives notifyItemRangeInserted(4, 3). A placeholder-only list
     * with empty input is cleared, the placeholder is re-added, and (0, 1) is notified.
     */
    public void appendItems(List<? extends IFlexItem> items) {
        if (isPlaceholderOnly()) {
            this.items.clear();
            notifyDataSetChanged();
        }
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        int size = this.items.size();
        if (CoreUtils.isNotEmpty(items)) {
            this.items.addAll(items);
        } else {
            addPlaceholderIfEmpty();
        }
        notifyItemRangeInserted(size, this.items.size() - size);
    }

    /**
     * Compares each item's stored view type; returns null when the adapter is empty.
     */
    public List<IFlexItem> getItemsByViewType(int viewType) {
        if (CoreUtils.isNotEmpty(items)) {
            List<IFlexItem> foundItems = new ArrayList<>();
            for (IFlexItem item : items) {
                if (item.getViewType() == viewType) {
                    foundItems.add(item);
                }
            }
            return foundItems;
        }
        return null;
    }

    /**
     * Acts only on a null or empty list, then refreshes everything so the placeholder shows.
     */
    public void refreshPlaceholder() {
        if (CoreUtils.isNotEmpty(this.items)) {
            return;
        }
        addPlaceholderIfEmpty();
        notifyDataSetChanged();
    }

    public int countViewType(int type) {
        int count = 0;
        if (CoreUtils.isNotEmpty(this.items)) {
            for (IFlexItem item : this.items) {
                if (type == item.getViewType()) {
                    count++;
                }
            }
        }
        return count;

    }

    /**
     * Leaves the list empty with no placeholder; refreshPlaceholder adds one.
     */
    public void clearItems() {
        if (CoreUtils.isNotEmpty(this.items)) {
            this.items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * True only for exactly one item that is a DescriptionItem or EmptyItem. Any lone
     * DescriptionItem counts, whether or not it was added as a placeholder.
     */
    public boolean isPlaceholderOnly() {
        if (this.items != null && this.items.size() == 1) {
            return this.items.get(0) instanceof DescriptionItem
                    || this.items.get(0) instanceof EmptyItem;
        }
        return false;
    }

    /**
     * Notifies each position as changed, so every item rebinds without any insert or remove.
     */
    public void refreshItems() {
        if (this.items == null || this.items.size() <= 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            notifyItemChanged(i);
        }
    }

    public List<SearchCallback> getHolders() {
        return holders;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The value returned here is the viewType that createHolder switches on.
        return items.get(position).getViewType();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts in these overrides hold because createHolder builds only BaseHolder instances.
        bindHolder((BaseHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((BaseHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((BaseHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((BaseHolder) holder);
    }
}
