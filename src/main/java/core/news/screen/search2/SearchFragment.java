/*
 * Shows search results for a query typed by the user, on top of DataProviderFragment. search()
 * trims and stores the query, puts a "searching" message in the status view and calls
 * reload(true). fetchData asks the navigator's data provider for content, using a bundle that
 * carries the query as "keyword". loadMore appends a placeholder row, and onLoadResult removes
 * those rows and shows the result count. onEmptyResult shows a no-result message. statusView is
 * bound only in initData, so the status-writing methods need initData to have run first.
 */
package core.news.screen.search2;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import core.news.adapter.ViewTypeUtils;
import core.news.adapter.item.EmptyItem;
import core.news.api.DataProvider;
import core.news.data.ContentData;
import core.news.data.base.IFlexItem;
import core.news.screen.content.DataProviderFragment;
import core.news.settings.AppSettings;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.List;

public class SearchFragment extends DataProviderFragment {

	/**
	 * Null until arguments are restored or search() runs; set to "" after a null or empty search.
	 */
	protected String query;
	private TextView statusView;
	/**
	 * Lets the first search run even when its text equals the query restored from arguments.
	 */
	private boolean firstSearch = true;
	/**
	 * Counts onRetry calls made by updateEmptyView for an empty query, capped by getMaxRetries;
	 * each search() call resets it.
	 */
	private int retryCount;

	/**
	 * The plural form is picked by the adapter's full item count, and the format receives the
	 * count first and then the query.
	 */
	private void updateResultCount() {
		final int count = adapter.getItemCount();
		String message = getResources().getQuantityString(R.plurals.msg_search_result_showing, count);
		message = String.format(message, count, query);
		statusView.setText(message);
	}

	private void resetRetryCount() {
		retryCount = 0;
	}

	/**
	 * Returns 0 for a non-linear layout manager, and loadMore then adds no placeholder.
	 */
	private int findLastVisiblePosition() {
		int position = 0;
		@SuppressWarnings("ConstantConditions") RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
		if (layoutManager instanceof LinearLayoutManager) {
			position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		}
		return position;
	}

	@Override
	protected ContentData transformData(ContentData data) {
		// Null or empty data is returned unchanged.
		if (data != null && data.hasData()) {
			ViewTypeUtils.setViewTypes(data.getItems(), 25);
		}
		return data;
	}

	@Override
	public void restoreArguments(Bundle bundle) {
		super.restoreArguments(bundle);
		Bundle args = getArguments();
		if (args != null) {
			// Read after super has restored its own state from the bundle.
			query = args.getString("vn.ants.support.app.news.intent.data.search_query");
		}
	}

	@Override
	protected void loadMore() {
		// The runnable runs later on the UI thread, after super.loadMore() below has been called.
		// A placeholder is added only when the last visible position lies in 1..count-1, e.g. 9
		// with 10 items; -1 or 0 skips it.
		recyclerView.post(new Runnable() {
			@Override
			public void run() {
				final int count = adapter.getItemCount();
				int lastVisiblePosition = findLastVisiblePosition();
				if (lastVisiblePosition <= 0 || lastVisiblePosition >= count) {
					return;
				}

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
	protected void reloadFromStart() {
		// search() returns without reloading when, after the first search, the trimmed query
		// equals the current one ignoring case.
		if (query != null && query.length() >= 1) {
			search(query);
		} else {
			showEmptyState();
		}
	}

	@Override
	protected ContentData fetchData() {
		// Null when detached from a context or when the navigator has no data provider.
		if (getContext() == null) {
			return null;
		}

		DataProvider dataProvider = getNavigator().getDataProvider();
		return dataProvider != null ?
				dataProvider.loadContent(getContext(), getProviderConfigs(), createLoadBundle()) : null;
	}

	@Override
	protected boolean shouldKeepItems() {
		return false;
	}

	@Override
	protected void onEmptyResult() {
		String message = getString(R.string.msg_search_no_result);
		// query is non-empty here, so updateEmptyView below only refreshes the placeholder.
		statusView.setText(String.format(message, query));

		updateEmptyView();
	}

	@Override
	protected Bundle createLoadBundle() {
		Bundle bundle = super.createLoadBundle();
		// A null or empty query leaves "keyword" out of the bundle.
		if (query != null && query.length() > 0) {
			bundle.putString("keyword", query);
		}
		return bundle;
	}

	@Override
	public boolean isCacheEnabled() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_fragment_search;
	}

	@Override
	protected void onLoadResult(ContentData data) {
		super.onLoadResult(data);

		List<EmptyItem> placeHolders = adapter.getItemsOfType(EmptyItem.class);
		if (CoreUtils.isNotEmpty(placeHolders)) {
			// The index is looked up again for each placeholder, because every removal shifts the
			// positions of later items.
			for (IFlexItem placeHolder : placeHolders) {
				int position = adapter.indexOf(placeHolder);
				if (position >= 0) {
					adapter.removeItem(position);
				}
			}
		}

		updateResultCount();
	}

	/**
	 * search given query
	 * @param query Search keyword text
	 */
	public void search(String query) {
		resetRetryCount();
		if (query == null || query.length() < 1) {
			this.query = "";
			showEmptyState();
			return;
		}

		query = query.trim();
		// Case-insensitive repeat check: after "news", a search for " News " is trimmed to "News"
		// and skipped.
		if (!firstSearch && query.equalsIgnoreCase(this.query)) {
			return;
		}

		if (firstSearch) {
			firstSearch = false;
		}

		this.query = query;
		// The count shown is the item count from before the reload.
		statusView.setText(String.format(getString(R.string.msg_searching), adapter.getItemCount(), this.query));
		statusView.setVisibility(View.VISIBLE);

		reload(true);
	}

	/**
	 * Show when entering an empty query
	 */
	public void showEmptyState() {
		statusView.setVisibility(View.GONE);
		updateEmptyView();
	}

	protected void updateEmptyView() {
		if (adapter != null) {
			adapter.refreshPlaceholder();
		}
		// With a non-empty query, only the placeholder refresh above happens.
		if (query != null && query.length() >= 1) {
			return;
		}

		// With the default limit of 1, the first call for an empty query runs onRetry and the
		// second adds the placeholder; search() starts the cycle over.
		if (retryCount < getMaxRetries()) {
			++retryCount;
			onRetry();
			return;
		}

		if (adapter != null) {
			adapter.addPlaceholderIfEmpty();
		}
	}

	/**
	 * Hook for subclasses; does nothing here.
	 */
	protected void onRetry() {

	}

	public int getMaxRetries() {
		return 1;
	}

	@Override
	protected void initData() {
		super.initData();
		statusView = (TextView) findView(R.id.tv_status);
	}

	@Override
	protected void handleScrollState(int newState) {
		super.handleScrollState(newState);
		// Any change of scroll state also hides the keyboard.
		hideKeyboard();
	}
}
