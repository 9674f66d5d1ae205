/*
 * Binds video feed items to a holder and tracks fullscreen state for its subclasses. setItem sends
 * a MediaItem's link to the subclass's setSource. For a VideoItem it then sets the title, calls
 * the onItemBound hook and passes the saved position to restorePosition. Every fullscreen change
 * goes through applyFullscreen, which stores the container and flag, turns pager paging off or on
 * and notifies the binder if it implements VideoStateListener.
 */
package core.news.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.news.adapter.item.MediaItem;
import core.news.adapter.item.VideoItem;
import core.news.data.base.IFlexItem;
import core.news.screen.listener.InsetsProvider;

import fb.baomoi.tin19h.R;

public abstract class BaseVideoHolder extends BaseHolder implements SearchCallback {

    private TextView titleView;

    private ViewGroup container;

    private InsetsProvider screenOverlay;

    /**
     * Package-private so subclasses can read it; NativeVideoHolder sends back presses to the
     * player only while this is true.
     */
    boolean fullscreen = false;

    public BaseVideoHolder(View view) {super(view);}

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) itemView.findViewById(R.id.tv_video_title);
    }

    /**
     * Empty hook; setItem calls it last, with the VideoItem's stored position.
     */
    public void restorePosition(long position) {

    }

    public void setContainer(View view) {
        if (view == null) {container = null; return;}
        // Only FrameLayout and RelativeLayout views are kept; a view of any other type leaves the
        // previous container in place.
        if (view instanceof FrameLayout) container = (FrameLayout) view;
        else if (view instanceof RelativeLayout) container = (RelativeLayout) view;
    }

    /**
     * Only entering fullscreen with a view keeps a container; leaving always clears it. The pager's
     * paging is off while fullscreen and back on after.
     */
    protected void applyFullscreen(View view, boolean fullscreen) {
        setContainer(fullscreen ? view : null);
        this.fullscreen = fullscreen;
        if (screenOverlay != null) {
            screenOverlay.getViewPager().setEnabled(!fullscreen);
        }
        // Binders that do not implement VideoStateListener get no fullscreen notification.
        if (binder instanceof VideoStateListener) {
            ((VideoStateListener) binder).onVideoStateChanged(this, fullscreen);
        }
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // VideoItem extends MediaItem, so a video item takes both branches: its source is set
        // before its title, hook and position.
        if (item instanceof MediaItem) {
            setSource(((MediaItem) item).getLink());
        }
        if (item instanceof VideoItem) {
            VideoItem videoItem = (VideoItem) item;
            setTitle(videoItem.getDesc());
            onItemBound(item);
            restorePosition(videoItem.getLastPosition());
        }
    }

    /**
     * Passes no view, so the container is always cleared, even when entering fullscreen.
     */
    protected void setFullscreen(boolean fullscreen) {
        applyFullscreen(null, fullscreen);
    }

    public void onItemBound(IFlexItem item) {

    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
            // A null or empty title hides the view instead of showing a blank line.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public interface VideoStateListener extends Binder {
        void onVideoStateChanged(BaseVideoHolder holder, boolean inFullscreen);
    }
}
