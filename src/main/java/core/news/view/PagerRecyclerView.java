/*
 * RecyclerView that can snap by item boundaries when paging is turned on with a
 * LinearLayoutManager. A fling becomes one smooth scroll to the next or previous boundary. A
 * scroll listener, attached only while paging is on, snaps when scrolling goes idle. The same
 * listener keeps the first visible item pinned in place and fades its overlay. Child focus
 * requests are ignored.
 */
package core.news.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class PagerRecyclerView extends RecyclerView {

	/**
	 * Created on attach and set to null on detach, so it is non-null only while paging is on.
	 */
	private OnScrollListener scrollListener;
	private boolean pagingEnabled;

	public PagerRecyclerView(Context context) {
		super(context);
		init();
	}

	public PagerRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PagerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The casts hold because paging is turned off before any non-linear layout manager is set.
	 */
	private void updateFade(int dy) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
		View lastVisibleView = layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
		View firstVisibleView = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
		if (firstVisibleView == null) {
			return;
		}

		// Cancels the scroll offset so the first item stays still while the next item slides over
		// it.
		firstVisibleView.setTranslationY(-firstVisibleView.getTop());

		if (firstVisibleView instanceof FadableFrameLayout) {
			((FadableFrameLayout)firstVisibleView).setFade(1 - ((getHeight() - Math.abs(firstVisibleView.getTop())* 1f) / getHeight()));
		}
	}

	private boolean flingPage(int velocityX, int velocityY) {
		int lastVisibleTop = getLastVisibleTop();
		int remainingHeight = getRemainingHeight();

		// Below 1000 px/s the fling acts like a plain snap to the nearer boundary.
		if (Math.abs(velocityY) < 1000) { // very slow velocity
			scrollByPage(lastVisibleTop, remainingHeight);
			return true;
		}

		boolean isFlingDown = velocityY <= 0;
		// A non-positive velocity scrolls back by the remaining height, and a positive one scrolls
		// forward until the last visible item reaches the top.
		int dy = isFlingDown ? -remainingHeight : lastVisibleTop;
		smoothScrollBy(0, dy);
		return true;
	}

	private void scrollByPage(int lastVisibleTop, int remainingHeight) {
		int dy;
		// Picks the shorter move. With visible height 1000 and a first item whose bottom is at
		// 700, remaining is 300 and last top is 700, so it scrolls back 300. With bottom 200, it
		// scrolls forward 200.
		boolean shouldScrollDown = lastVisibleTop > remainingHeight;
		dy = shouldScrollDown ? -remainingHeight : lastVisibleTop;
		smoothScrollBy(0, dy);
	}

	private void init() {

	}

	private View getFirstVisibleView() {
		LinearLayoutManager  layoutManager = (LinearLayoutManager) getLayoutManager();
		return layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
	}

	private View getLastVisibleView() {
		LinearLayoutManager  layoutManager = (LinearLayoutManager) getLayoutManager();
		return layoutManager.findViewByPosition(layoutManager.findLastVisibleItemPosition());
	}

	private int getLastVisibleTop() {
		View lastView = getLastVisibleView();
		return lastView == null ? 0 : lastView.getTop();
	}

	private int getRemainingHeight() {
		// The bottom item offset of the first decoration is taken out of the usable height.
		int visibleHeight = getHeight() - getPaddingTop() - getPaddingBottom() - getDividerHeight();
		View firstView = getFirstVisibleView();
		return firstView == null ? visibleHeight : (visibleHeight - firstView.getBottom());
	}

	private int getDividerHeight() {
		try {
			// Only decoration 0 is asked, with a null State, and any exception counts as a height
			// of 0.
			RecyclerView.ItemDecoration decor = getItemDecorationAt(0);
			if (decor != null) {
				Rect rect = new Rect();
				decor.getItemOffsets(rect, getFirstVisibleView(), this, null);
				return rect.bottom;
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	private OnScrollListener createScrollListener() {
		return new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Snaps once scrolling has come to rest.
				if (newState == SCROLL_STATE_IDLE) {
					snapToPage();
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				updateFade(dy);
			}
		};
	}

	private void attachScrollListener() {
		if (scrollListener == null) {
			scrollListener = createScrollListener();
		}
		// setEnablePaging detaches first, so the listener is not added twice.
		addOnScrollListener(scrollListener);
	}

	private void detachScrollListener() {
		if (scrollListener != null) {
			removeOnScrollListener(scrollListener);
			scrollListener = null;
		}
	}

	public void snapToPage() {
		int lastVisibleTop = getLastVisibleTop();
		int remainingHeight = getRemainingHeight();
		scrollByPage(lastVisibleTop, remainingHeight);
	}

	/**
	 * Scrolls back so the first visible item fills the page again.
	 */
	public void scrollBackPage() {
		smoothScrollBy(0, -getRemainingHeight());
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		if (pagingEnabled) {
			return flingPage(velocityX, velocityY);
		}
		return super.fling(velocityX, velocityY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// A press-down stops any running snap or fling, so the finger takes over the page.
			stopScroll();
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		// Declining focus for descendants and ignoring requestChildFocus stops RecyclerView from
		// scrolling to a focused child.
		return false;
	}

	@Override
	public void requestChildFocus(View child, View focused) {
	}

	public void setEnablePaging(boolean enabled) {
		// With a non-linear manager the call only logs, and paging stays as it was.
		if (!(getLayoutManager() instanceof LinearLayoutManager)) {
			Log.e("xxx", "Only linear layout manager has supported this feature");
			return;
		}

		if (pagingEnabled != enabled) {
			detachScrollListener();
			if (enabled) {
				attachScrollListener();
			}
			pagingEnabled = enabled;
		}
	}

	@Override
	public void setLayoutManager(LayoutManager layout) {
		// Must run before super, while the old manager is still set; otherwise setEnablePaging
		// would see the non-linear manager and return without turning paging off.
		if (!(layout instanceof LinearLayoutManager)) {
			setEnablePaging(false);
		}
		super.setLayoutManager(layout);
	}
}
