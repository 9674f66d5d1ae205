/*
 * Drives hands-free reading of a RecyclerView feed, optionally turning a ViewPager page when the
 * list bottom is reached. A Builder from attachTo collects delays and a listener, and its start()
 * stops any earlier run, copies the settings into the single shared instance and calls autoScroll.
 * autoScroll either posts a delayed ScrollTask, with the delay chosen from the visible item types,
 * or, at the list end, schedules a page turn or ends the run with release(). A scroll task
 * animates the list down, and the animation's end calls autoScroll again, so the loop runs until
 * stop() clears the fields.
 */
package core.news.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import core.news.adapter.holder.BaseHolder;
import core.news.adapter.item.ImageItem;
import core.news.adapter.item.TextItem;

/**
 * Helper class to implement auto scroll
 * Automatically scroll these items:
 * -----------
 * |   Image  |  --> wait 5s
 * -----------
 * |   Text   |   --> wait 1s
 * -----------
 * |   Ads    |    --> wait 1s
 * -----------------------------------
 * |  <End of posts in one page>     |
 * -----------------------------------
 */

public class AutoScrollHelper {


    /**
     * Created with the class's single instance, so it posts to the looper of the thread that first
     * loads the class; stop() empties all of its pending callbacks at once.
     */
    private Handler handler = new Handler();

    /**
     * The views and settings below are filled by Builder.start() and nulled by stop(); a null
     * recyclerView is what makes autoScroll, smoothScroll and the animation updates do nothing.
     */
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private int pagerDelay, textDelay, imageDelay, adDelay; // delay before paging and for each item type (text, image, ads)
    private int scrollDuration;
    private AutoScrollListener listener;
    private boolean started; // indicate if autoscroll started
    /**
     * Animated value already applied to the list by the current animation, so each frame scrolls
     * only the difference; reset to 0 when an animation ends or is cancelled.
     */
    private int lastScrollValue;
    private ValueAnimator scrollAnimator; // the running scroll, cancelled by stop()
    private static AutoScrollHelper instance = new AutoScrollHelper();

    /**
     * Maps a code from detectItemType (1 text, 2 image, 10 ad) to its wait in ms, and any other
     * code waits 0; the arguments shadow the fields of the same names, and autoScroll passes those
     * fields.
     */
    private int delayForType(int type, int textDelay, int imageDelay, int adDelay) {

        switch (type) {
            case 1:
                return textDelay;
            case 2:
                return imageDelay;
            case 10:
                return adDelay;
            default:
                return 0;
        }
    }

    /**
     * Delayed step posted to the handler; its type uses its own codes, 1 to turn the pager and 2
     * to scroll the list, unrelated to the item codes of delayForType.
     */
    class ScrollTask implements Runnable {
        int type;
        ViewPager pager;
        RecyclerView recyclerView;

        public ScrollTask(ViewPager pager, RecyclerView recyclerView, int type) {
            this.type = type;
            this.pager = pager;
            this.recyclerView = recyclerView;
        }

        @Override
        public void run() {
            switch (type) {
                case 1: // pager
                    if (pager == null) {
                        return;
                    }
                    // After turning the page the whole run is stopped, including the listener and
                    // views, so scrolling on the new page needs another Builder.start(); started
                    // stays true, so that run does not report onScrollStart again unless release()
                    // was called.
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                    stop();
                    break;
                case 2:
                    if (recyclerView == null) return;
                    // Scrolls two thirds of the visible height, e.g. 600 px for a 900 px tall
                    // list, leaving a third of the previous screen in view.
                    int scrollY = recyclerView.getHeight() * 2 / 3;
                    smoothScroll(scrollY);
                    break;
            }
        }
    }

    private AutoScrollHelper() {
    }

    public static AutoScrollHelper getInstance() {
        return instance;
    }

    private void smoothScroll(int totalScroll) {
        if (recyclerView == null) {
            return;
        }
        // Animates a running total from 0 to totalScroll; the update listener turns it into
        // per-frame scrollBy deltas.
        final ValueAnimator animator = ValueAnimator.ofInt(0, totalScroll);
        animator.setInterpolator(new DecelerateInterpolator());
        Log.e("xxx", "smoothScrollForRecyclerView: " + scrollDuration);

        animator.setDuration(scrollDuration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending a scroll starts the next cycle: autoScroll re-checks the end of the list
                // and schedules the next delay.
                resetScrollOffset();
                autoScroll();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Only the offset is reset on cancel, so the next animation's deltas start from 0
                // again.
                resetScrollOffset();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (recyclerView == null) {
                    animator.cancel();
                    return;
                }
                int scrollTo = (Integer) valueAnimator.getAnimatedValue();
                // Negative deltas are clamped to 0 so the list only moves down; e.g. values 0,
                // 120, 300 give scrolls of 0, 120 and 180 px.
                int dy = scrollTo - lastScrollValue;
                dy = dy < 0 ? 0 : dy;
                recyclerView.scrollBy(0, dy);
                lastScrollValue = scrollTo;
            }
        });
        // Kept so stop() can cancel the scroll in progress; each call replaces the previous
        // reference.
        scrollAnimator = animator;
        animator.start();
    }

    private void schedulePager(ViewPager pager, int delay) {
        Log.e("xxx", "schedulePager. Runnable will run in " + delay + " ms");
        handler.postDelayed(new ScrollTask(pager, null, 1), delay);
    }

    private void scheduleScroll(RecyclerView recyclerView, int delay) {
        Log.e("xxx", "scheduleScroll. Runnable will run in " + delay + " ms");
        handler.postDelayed(new ScrollTask(null, recyclerView, 2), delay);
    }

    /**
     * True only while a pager with an adapter is not on its last page, e.g. with 3 pages,
     * positions 0 and 1 can move forward and 2 cannot.
     */
    private boolean canPageForward(ViewPager pager) {
        if (pager == null) {
            return false;
        }
        if (pager.getAdapter() == null) {
            return false;
        }
        return pager.getCurrentItem() < pager.getAdapter().getCount()
                - 1;
    }

    /**
     * Scans only the attached child views, so it classifies what is laid out on screen; children
     * whose holder is not a BaseHolder are ignored, an item that is neither TextItem nor ImageItem
     * counts as an ad, and no children or only text yields 1.
     */
    private int detectItemType(RecyclerView recyclerView) {
        boolean containsImage = false;
        boolean containsAds = false;
        int start = 0;
        int last = recyclerView.getChildCount();
        for (int i = start; i < last; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView
                    .getChildViewHolder(recyclerView.getChildAt(i));
            if (viewHolder instanceof BaseHolder) {
                BaseHolder holder = (BaseHolder) viewHolder;
                if (holder.getItem() instanceof TextItem) {

                } else if (holder.getItem() instanceof ImageItem) {
                    containsImage = true;
                } else {
                    containsAds = true;
                }
            }
        }
        // The priority is: Image > Ads > Text
        return containsImage ? 2 : containsAds ? 10 : 1;
    }

    /**
     * The end means the last adapter position is completely visible; any layout manager that is
     * not a LinearLayoutManager makes this throw IllegalArgumentException.
     */
    private boolean isAtEnd(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastPos = linearLayoutManager
                    .findLastCompletelyVisibleItemPosition();
            if (lastPos >= recyclerView.getAdapter().getItemCount() - 1) {
                return true;
            }
            return false;
        } else {
            throw new IllegalArgumentException(
                    "AutoScrollHelper supports LinearLayoutManager only");
        }
    }

    private void resetScrollOffset() {
        lastScrollValue = 0;
    }

    private void autoScroll() {
        Log.e("xxx", "autoScroll");
        if (recyclerView == null) {
            return;
        }
        if (isAtEnd(recyclerView)) {
            Log.e("xxx", "autoScroll. End page");
            // At the bottom: if the pager has a later page, notify and turn it after pagerDelay;
            // otherwise report the end and release, which also resets started.
            if (canPageForward(viewPager)) {
                if (listener != null) {
                    listener.onNextPage();
                }
                // pager
                schedulePager(viewPager, pagerDelay);
            } else {
                if (listener != null) {
                    listener.onScrollEnd();
                }
                release();
            }
        } else {
            // started is only set when a listener exists; with one, onScrollStart fires once per
            // run until release() clears the flag.
            if (!started) {
                if (listener != null) {
                    listener.onScrollStart();
                    started = true;
                }
            }
            // With an image anywhere on screen the wait is imageDelay (5000 ms by default) even if
            // text is also visible.
            int itemType = detectItemType(recyclerView);
            Log.e("xxx", "Detected item: " + itemType);
            int delay = delayForType(itemType, textDelay, imageDelay, adDelay);
            // scroll
            scheduleScroll(recyclerView, delay);
        }
    }

    public Builder attachTo(RecyclerView recyclerView) {
        return new Builder(recyclerView);
    }

    /**
     * Stops and also clears started, so the next run reports onScrollStart again.
     */
    public void release() {
        Log.e("xxx", "Autoscroll release");
        stop();
        started = false;
    }

    /**
     * Drops every pending ScrollTask and detaches the views and listener; delays and duration stay
     * as they are until the next start().
     */
    public void stop() {
        Log.e("xxx", "Autoscroll stopped");
        handler.removeCallbacksAndMessages(null);
        viewPager = null;
        recyclerView = null;
        listener = null;
        // Cancelled after the fields are cleared, so its end callback starts no further scroll.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    public interface AutoScrollListener {
        void onScrollStart();

        void onNextPage();

        void onScrollEnd();
    }

    /**
     * Collects settings for one run; as an inner class it writes them into the helper instance
     * that created it. Defaults are in ms: 3000 before paging, 1000 per text or ad screen, 5000
     * per image screen, and 1000 for each scroll animation.
     */
    public class Builder {
        ViewPager pager;
        RecyclerView recyclerView;
        int pagerDelay = 3 * 1000;
        int textDelay = 1 * 1000;
        int imageDelay = 5 * 1000;
        int adDelay = 1 * 1000;
        int scrollDuration = 1000;
        AutoScrollListener listener;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public Builder setPagerDelay(int delay) {
            pagerDelay = delay;
            return this;
        }

        public Builder setViewPager(ViewPager viewPager) {
            pager = viewPager;
            return this;
        }

        public Builder setTextDelay(int textDelay) {
            this.textDelay = textDelay;
            return this;
        }

        public Builder setImageDelay(int imageDelay) {
            this.imageDelay = imageDelay;
            return this;
        }

        public Builder setAdDelay(int adDelay) {
            this.adDelay = adDelay;
            return this;
        }

        public Builder setScrollDuration(int duration) {
            scrollDuration = duration;
            return this;
        }

        public Builder setListener(AutoScrollListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            // Stopping first discards the callbacks and animator of any earlier run before its
            // views and listener are replaced.
            AutoScrollHelper.getInstance().stop();
            viewPager = pager;
            AutoScrollHelper.this.recyclerView = recyclerView;
            AutoScrollHelper.this.pagerDelay = pagerDelay;
            AutoScrollHelper.this.textDelay = textDelay;
            AutoScrollHelper.this.imageDelay = imageDelay;
            AutoScrollHelper.this.adDelay = adDelay;
            AutoScrollHelper.this.scrollDuration = scrollDuration;
            AutoScrollHelper.this.listener = listener;
            // Runs the first check immediately, so the first scroll happens after one item delay.
            AutoScrollHelper.getInstance().autoScroll();
        }
    }


}
