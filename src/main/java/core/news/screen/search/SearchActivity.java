/*
 * Hosts a SearchFragment under a SearchView and runs searches as the user types, debounced through
 * a Handler so only the last text within the delay reaches the fragment. onViewsReady reuses the
 * fragment by tag after recreation, or creates one from the navigator's factory with the launch
 * query merged into its arguments. Initial and ACTION_SEARCH queries are written into the
 * SearchView without submitting. That fires the text listener, which takes the same debounced
 * path.
 */
package core.news.screen.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import core.news.screen.BaseActivity;
import core.news.screen.search2.SearchFragment;

import fb.baomoi.tin19h.R;

public class SearchActivity extends BaseActivity {
    /**
     * After recreation this is found again by the tag "SearchFragment".
     */
    private SearchFragment searchFragment;
    protected SearchView searchView;

    /**
     * Latest typed text; cleared only after it has been passed to the fragment.
     */
    private String pendingQuery;

    private Handler handler = new Handler();

    /**
     * When the fragment is missing or not added, the query stays pending and only runs if
     * another text change schedules this again.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(pendingQuery)) {
                if (searchFragment != null && searchFragment.isAdded()) {
                    searchFragment.search(pendingQuery);
                    pendingQuery = null;
                }
            }
        }
    };

    /**
     * Each call cancels everything queued on the handler and reposts. Typing "a", "ab", "abc"
     * within 500 ms therefore yields one search, for "abc".
     */
    private void scheduleSearch(String query) {
        pendingQuery = query;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(searchRunnable, getSearchDelay());
    }

    /**
     * Debounce delay in milliseconds; subclasses can override it.
     */
    public long getSearchDelay() {
        return 500;
    }

    /**
     * Enforced through a LengthFilter on the search text field.
     */
    public int getMaxQueryLength() {
        return 50;
    }

    @Override
    protected void bindViews() {

        View ibBack = findViewById(R.id.ib_back);
        if (ibBack != null) {
            ibBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Search view
        searchView = (SearchView) findViewById(R.id.search_view);

        // The AppCompat SearchView's inner edit text; styling is skipped if it is not found.
        TextView searchEditText = (TextView) searchView.findViewById(R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxQueryLength())});
            searchEditText.setTextColor(Color.WHITE);
            // Hint in semi-transparent white.
            searchEditText.setHintTextColor(0x80FFFFFF);
        }

        searchView.setQueryHint(getString(R.string.search_hint));

        // expand the search view
        searchView.setIconifiedByDefault(false);

        // always focus on this view
        searchView.requestFocus();

        // set on close listener
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps SearchView's default close behaviour.
                return false;
            }
        });

        // set on query text listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newQuery) {
                // Empty text is scheduled too, but the runnable ignores empty queries, so clearing
                // the field does not search.
                scheduleSearch(newQuery);
                return true;
            }
        });

        // Searchable info
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            // Searchable info is attached only if the system has one for this component.
            SearchableInfo searchableInfo =
                    searchManager.getSearchableInfo(getComponentName());
            if (searchableInfo != null) {
                searchView.setSearchableInfo(searchableInfo);
            }
        }
    }

    @Override
    protected void onViewsReady(Bundle savedInstanceState) {
        super.onViewsReady(savedInstanceState);

        final Intent intent = getIntent();

        String query = intent.getStringExtra("vn.ants.support.app.news.intent.data.search_query");
        // After recreation the fragment manager has already restored the fragment, so looking it
        // up by tag avoids adding a second one.
        if (savedInstanceState != null) {
            this.searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag("SearchFragment");
        }
        if (this.searchFragment == null) {
            this.searchFragment = createSearchFragment(intent.getExtras());

            Bundle args = new Bundle();
            // The launch query, possibly null, goes in first. The fragment's own arguments are
            // then merged over it, so a search query key they contain wins.
            args.putString("vn.ants.support.app.news.intent.data.search_query", query);

            Bundle screenArgs = this.searchFragment.getArguments();
            if (screenArgs != null) {
                args.putAll(screenArgs);
            }

            this.searchFragment.setArguments(args);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.layout_container, this.searchFragment, "SearchFragment");
            transaction.commit();
        }

        // Runs on recreation as well, writing the launch query back into the view.
        applyInitialQuery(query);
    }

    protected SearchFragment createSearchFragment(Bundle args) {
        return getNavigator().createSearchFragmentFactory().createSearchFragment(args);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.news_activity_search;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only ACTION_SEARCH intents are handled. The query is set without submitting, so the text
        // listener schedules the search.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (searchFragment != null) {
                searchView.setQuery(query, false);
            }
        }
    }

    /**
     * A null or empty query leaves the view and keyboard untouched.
     */
    private void applyInitialQuery(String query) {
        if (!TextUtils.isEmpty(query)) {
            searchView.setQuery(query, false);
            hideKeyboard();
        }
    }
}
