/*
 * Shows one post's detail content as a list, with bookmark and share buttons, an image gallery and
 * link handling. currentPost is read in onCreate(), and every later step uses it. Content comes
 * either from the cached copy in loadItems() or from fetched detail data in filterItems(). Both
 * paths go through loadItems(data, isCached, withHeader), which builds header and body items
 * through the PostItemBuilder and posts onPostLoaded() to the UI thread to record the cache flag
 * and strip items of view type 1705. The first list shown is the post's own items built with
 * loading set to true.
 */
package core.news.screen.detail.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import core.news.adapter.IconTextAdapter;
import core.news.adapter.holder.BaseHolder;
import core.news.adapter.holder.ImageHolder;
import core.news.adapter.holder.TransparentHolder;
import core.news.adapter.item.ImageItem;
import core.news.adapter.item.TextItem;
import core.news.data.ContentData;
import core.news.data.base.IFlexItem;
import core.news.data.post.DetailPostData;
import core.news.data.post.Post;
import core.news.database.NewsDbManager;
import core.news.helper.ShareTargets;
import core.news.nav.PostItemBuilder;
import core.news.screen.BaseActivity;
import core.news.util.CoreUtils;
import core.news.util.ItemUtils;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

public class PostDetailFragment extends LinkDetailFragment {
    protected Post currentPost;
    private ImageButton bookmarkButton;
    private ImageButton shareButton;
    private boolean bookmarked;
    /**
     * When non-null, touches on TransparentHolder rows are forwarded to this view in onTouch().
     */
    private View embeddedView;

    private void openImageGallery(ImageItem item) {
        // Images are gathered for the clicked item's view type. The gallery opens at the clicked
        // item's index in that list and does not open when the list is null or empty.
        List<ImageItem> imageItems = collectImageItems(item.getViewType());
        if(CoreUtils.isNotEmpty(imageItems)) {
            openImageGallery(imageItems, CoreUtils.indexOf(imageItems, item));
        }
    }

    private void onDetailPrepared(DetailPostData postData) {
    }

    private List<? extends IFlexItem> buildHeaderItems(DetailPostData postData) {
        return getItemBuilder().buildDetailHeader(postData);
    }

    /**
     * Bookmarks currentPost and returns true only if the store reports success; bookmark listeners
     * are notified only then.
     */
    private boolean addBookmark() {
        boolean success = false;

        if(currentPost != null) {
            success = NewsDbManager.getInstance().getPostStore().setBookmark(currentPost, true);
        }

        if(success) {
            ItemUtils.markBookmarkChanged(getActivity());
        }

        return success;
    }

    /**
     * Returns the bookmarked state after the call. It is false when the store cleared the
     * bookmark, and true when it did not or currentPost is null, so the click handler can assign
     * the result directly.
     */
    private boolean removeBookmark() {
        boolean success = false;

        if(currentPost != null) {
            success = NewsDbManager.getInstance().getPostStore().setBookmark(currentPost, false);
        }

        if(success) {
            ItemUtils.markBookmarkChanged(getActivity());
        }

        return !success;
    }

    private List<? extends IFlexItem> buildPostItemsWithLoading() {
        return buildPostItems(true);
    }

    private void removeLoadingPlaceholders() {
        // Items of view type 1705 are taken out of the adapter's own item list, then the whole
        // list is redrawn. Nothing happens when there are none.
        List<IFlexItem> items = adapter.getItemsByViewType(1705);
        if(!CoreUtils.isNotEmpty(items)) {
            return;
        }

        List<IFlexItem> current = adapter.getItems();
        if(CoreUtils.isNotEmpty(current)) {
            current.removeAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    // Collects the post thumbnail and the adapter's items of the given type as distinct image items
    private List<ImageItem> collectImageItems(int viewType) {
        // Null when currentPost is null or nothing was collected. Duplicates are dropped by equals, so
        // a thumbnail plus three typed images, one equal to the thumbnail, gives three items.
        if(currentPost == null) {
            return null;
        }

        // The thumbnail is added first, so when present it leads the gallery, and an adapter item
        // equal to it is dropped as a duplicate.
        List<IFlexItem> items = new ArrayList<>();
        String thumbBig = currentPost.getThumbBig();
        if(!TextUtils.isEmpty(thumbBig)) {
            ImageItem thumbItem = new ImageItem();
            thumbItem.setLink(thumbBig);
            items.add(thumbItem);
        }

        List<IFlexItem> typedItems = adapter.getItemsByViewType(viewType);
        if(CoreUtils.isNotEmpty(typedItems)) {
            items.addAll(typedItems);
        }

        if(CoreUtils.isNotEmpty(items)) {
            List<ImageItem> imageItems = new ArrayList<>();
            for(IFlexItem item : items) {
                if(item instanceof ImageItem) {
                    ImageItem imageItem = (ImageItem) item;
                    if(!imageItems.contains(imageItem)) {
                        imageItems.add(imageItem);
                    }
                }
            }

            return imageItems;
        }

        return null;
    }

    private void updateBookmarkIcon(boolean enabled) {
        // The filled icon means bookmarked, the outline icon means not bookmarked.
        bookmarkButton.setImageResource(enabled ? R.drawable.ic_bookmark_white : R.drawable.ic_unbookmark_white);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected ContentData transformData(ContentData data) {
        return data;
    }

    private List<? extends IFlexItem> loadItems(final DetailPostData data, final boolean isCached) {
        return loadItems(data, isCached, true);
    }

    /**
     * With withHeader false, result stays empty and the builder gets only the detail data.
     */
    protected List<? extends IFlexItem> loadItems(final DetailPostData data, final boolean isCached, boolean withHeader) {
        List<IFlexItem> result = new ArrayList<>();

        if(withHeader) {
            List<? extends IFlexItem> headerItems = buildHeaderItems(data);
            // An empty header falls back to the post's own items.
            if(!CoreUtils.isNotEmpty(headerItems)) {
                result.addAll(buildPostItems(false));
            }else{
                result.addAll(headerItems);
            }
        }

        final Post detailPost = data.getDetailPost();
        // The callbacks touch views, so they are posted to the UI thread. They are skipped when
        // getActivity() returns null.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDetailPrepared(data);
                    onPostLoaded(detailPost, isCached);
                }
            });
        }

        // The builder receives the header items collected above and returns the final list. When
        // this already runs on the UI thread, runOnUiThread executes the callbacks at once, before
        // this return.
        return getItemBuilder().buildDetailItems(this, data, result, isCached, withHeader);
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        // currentPost is set here, before initData and initViews read it.
        currentPost = getPost();
    }

    @Override
    public void onTouch(MotionEvent event, BaseHolder holder) {
        super.onTouch(event, holder);

        // Raw screen coordinates are shifted by embeddedView's on-screen origin. For example, a
        // raw touch at (300, 900) over a view placed at (0, 600) is dispatched at (300, 300).
        int offset[] = new int[2];

        if(holder instanceof TransparentHolder && embeddedView != null) {
            embeddedView.getLocationOnScreen(offset);
            event.setLocation(event.getRawX() - offset[0], event.getRawY() - offset[1]);
            embeddedView.dispatchTouchEvent(event);
        }
    }

    @Override
    public void onItemClick(View v, BaseHolder holder) {
        super.onItemClick(v, holder);

        if(holder instanceof ImageHolder) {
            ImageItem item = (ImageItem)holder.getItem();
            // A holder without an item opens no gallery.
            if(item != null) {
                openImageGallery(item);
            }
        }
    }

    @Override
    protected void showShareChooser(View anchor, final String text, final String title) {
        // With no share targets, only the title is shared as text, and the popup is never built.
        final List<ShareTargets.ShareTarget> shareTargets = ShareTargets.listShareTargets(getActivity());
        if(!CoreUtils.isNotEmpty(shareTargets)) {
            shareAsText(title);
            return;
        }

        final ListPopupWindow popup = new ListPopupWindow(getActivity());
        popup.setModal(true);
        popup.setAnchorView(anchor);
        // The popup is as wide as the screen, whatever the anchor's width.
        popup.setContentWidth(getResources().getDisplayMetrics().widthPixels);

        ListAdapter adapter = new IconTextAdapter(getContext(), R.layout.news_layout_custom_share_view, shareTargets);
        popup.setAdapter(adapter);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the share starts, so it is closed when the target
                // screen opens.
                popup.dismiss();
                shareToTarget(shareTargets.get(position), text, title);
            }
        });

        // Shown only when popup.isShowing() is false.
        if(!popup.isShowing()) {
            popup.show();
        }
    }

    protected void onPostLoaded(Post detailPost, boolean isCached) {
        // Records whether the content came from the cache.
        setCachedContent(isCached);
        // Strips the view type 1705 rows once real content is in.
        removeLoadingPlaceholders();
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
    }

    @Override
    protected void onEmptyResult() {
        super.onEmptyResult();
        // An empty result also clears the view type 1705 rows, so they do not stay on screen.
        removeLoadingPlaceholders();
    }

    @Override
    protected List<? extends IFlexItem> getInitialItems() {
        return buildPostItemsWithLoading();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Requires currentPost to be non-null here.
        setTitle(currentPost.getCategoryName());
    }

    @Override
    public boolean handleBackPress() {
        return super.handleBackPress();
    }

    @Override
    public void onShown() {
        super.onShown();
        afterShown();
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
    }

    @Override
    public void onPageHidden() {
        super.onPageHidden();
    }

    @Override
    protected void onLoadResult(ContentData result) {
        super.onLoadResult(result);

        List<IFlexItem> videoItems = adapter.getItemsByViewType(1600);
        if(CoreUtils.isNotEmpty(videoItems)) {
            for(IFlexItem item : videoItems) {
            }
        }
    }

    @Override
    protected boolean isSettingEnabled() {
        return getItemBuilder().isTitleVisible();
    }

    @Override
    protected List<? extends IFlexItem> loadItems() {
        // Looks up cached detail data by post id. Null is returned both when nothing is cached and
        // when the cached data yields no items.
        final DetailPostData data = (DetailPostData) loadCachedPost(currentPost.getId());
        if(data != null) {
            Log.e("xxx", "onLoadCacheItems: data found for post: " + currentPost);
            isCached(data);

            List<IFlexItem> items = new ArrayList<>();

            List<? extends IFlexItem> result = loadItems(data, true);
            if(CoreUtils.isNotEmpty(result)) {
                items.addAll(result);
                return items;
            }
        }

        Log.e("xxx", "onLoadCacheItems: no data found for post: " + currentPost);

        return null;
    }

    @Override
    public boolean isHandFreeEnabled() {
        return false;
    }

    @Override
    protected String getShareText() {
        return currentPost.getSource();
    }

    @Override
    protected String getShareSubject() {
        return currentPost.getTitle();
    }

    protected void afterShown() {
    }

    @Override
    protected void onContentLoaded(ContentData data) {
        super.onContentLoaded(data);

        if(adapter.countViewType(1220) > 0) {
            View view = embeddedView;
        }
    }

    @Override
    protected void openLink(String link) {
        // When the builder reports the link as allowed video, this method does nothing further.
        if(getItemBuilder().isVideoAllowed(getContext(), link)) {
            return;
        }

        // The checks run in order. A link ending in mp4 goes to a video player even without an
        // http scheme. Any other link not starting with http is rejected with a message.
        // Everything else goes to an external app.
        if(link.endsWith("mp4")) {
            openInVideoPlayer(link);
            return;
        }

        if(!link.startsWith("http")) {
            showMessage(getString(R.string.msg_link_invalid));
            return;
        }

        openExternalLink(link);
    }

    private void openInVideoPlayer(String mediaLink) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(mediaLink), "video/*");
        if ((getActivity() instanceof BaseActivity) && intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        }

    }

    private void openExternalLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if ((getActivity() instanceof BaseActivity)) {
            // Outside a BaseActivity nothing happens. Inside one, a link no app can handle shows a
            // message instead.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                showMessage(getString(R.string.msg_no_activity_found));
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();

        bookmarkButton = (ImageButton) findView(R.id.ib_bookmark);
        shareButton = (ImageButton) findView(R.id.ib_share);

        if(currentPost != null) {
            // The stored bookmark state is read once here; after that the button works from the
            // in-memory flag.
            bookmarked = NewsDbManager.getInstance().getPostStore().isBookmarked(currentPost.getId());
            updateBookmarkIcon(bookmarked);
        }

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addBookmark() returns true on success, and removeBookmark() returns the
                // remaining state. So bookmarked matches what the store reports, even when a write
                // fails.
                bookmarked = !bookmarked ? addBookmark() : removeBookmark();
                updateBookmarkIcon(bookmarked);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareMenu(view);
            }
        });

    }

    @Override
    protected List<? extends IFlexItem> filterItems(List<? extends IFlexItem> originalItems) {
        List<IFlexItem> items = new ArrayList<>();

        // Fetched detail data takes priority. If the result built from it is empty, the code falls
        // through to the later steps.
        final DetailPostData data = (DetailPostData) fetchDetailData();
        if(data != null) {
            // Online path: detail data comes first, then originalItems, then the post's own items plus
            // an error line.
            Log.e("xxx", "onLoadOnlineItems: Sync db -> " + isCached(data));

            List<? extends IFlexItem> result = loadItems(data, false, true);
            if(CoreUtils.isNotEmpty(result)) {
                items.addAll(result);
                return items;
            }
        }

        // originalItems is used only with more than one item. For example, a single-item list
        // falls through to the post's own items and the error line.
        if(CoreUtils.isNotEmpty(originalItems) && originalItems.size() > 1) {
            items.addAll(originalItems);
            return items;
        }

        items.addAll(buildPostItems(false));

        getActivity().getResources().getDimensionPixelSize(R.dimen.margin_normal);
        // The error line is capped at one line of text.
        TextItem errorItem = new TextItem();
        errorItem.setText(getString(R.string.text_load_post_detail_error));
        errorItem.setMaxLines(1);
        items.add(errorItem);

        return items;
    }

    protected List<? extends IFlexItem> buildPostItems(boolean withLoading) {
        // Body items always come from currentPost. getInitialItems() passes true, while the
        // fallback paths pass false.
        return getItemBuilder().buildPostItems(getContext(), currentPost, withLoading);
    }

    public PostItemBuilder getItemBuilder() {
        // A new builder is requested from the navigator on every call, so callers do not share one
        // instance through this method.
        return getNavigator().createPostItemBuilder();
    }
}
