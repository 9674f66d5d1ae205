/*
 * Hosts one bookmark list fragment, chosen by the intent's int extra "data": 2 gives bookmarked
 * posts, 1 gives offline posts (with the intent's "category" parcelable added to its arguments),
 * and 3 gives recent posts. Any other value, or no extra, leaves no fragment and shows a snackbar.
 * The fragment is added under the tag "BookmarkFragment" so that after recreation it is found
 * again rather than created twice. The back button and the home item both go through
 * onBackPressed, which first lets the fragment commit its pending deletes. The menu button
 * forwards clicks to the fragment, and the fragment sets the button's visibility and selected icon
 * back through setMenuVisible and setMenuSelected.
 */
package core.news.screen.bookmark;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import core.news.screen.BaseActivity;
import core.news.screen.bookmark.fragment.BookmarkFragment;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.List;

public class BookmarkActivity extends BaseActivity {
  private TextView titleView;
  protected ImageButton menuButton;
  private BookmarkFragment fragment;

  @Override
  protected int getLayoutRes() {
    return R.layout.news_activity_bookmarks;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      // After calling onBackPressed for home, control still reaches super, and super's result is
      // returned.
      case android.R.id.home:
        this.onBackPressed();
        break;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Called from bindViews. Every lookup is null-checked, so a layout without a back or menu button
   * still works.
   */
  private void initViews() {
    titleView = (TextView) findViewById(R.id.tv_title);
    ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
    if (backButton != null) {
      backButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onBackPressed();
        }
      });
    }

    menuButton = (ImageButton) findViewById(R.id.action_menu);
    if (menuButton != null) {
      menuButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Asks the fragment manager rather than the field, and notifies every BookmarkFragment
          // it holds.
          List<Fragment> fragments = getSupportFragmentManager().getFragments();

          if (CoreUtils.isNotEmpty(fragments)) {
            for (Fragment fragment : fragments) {
              if (fragment instanceof BookmarkFragment) {
                ((BookmarkFragment) fragment).onActionMenuClicked();
              }
            }
          }
        }
      });
    }
  }

  @Override
  protected void onViewsReady(Bundle savedInstanceState) {
    super.onViewsReady(savedInstanceState);

    if (savedInstanceState != null) {
      // The manager has already restored the fragment under this tag. If it is found, the whole
      // creation branch below is skipped.
      fragment = (BookmarkFragment) getSupportFragmentManager().findFragmentByTag("BookmarkFragment");
    }

    if (fragment == null) {
      // The default 0 matches no case, so fragment stays null and the snackbar branch runs.
      int data = getIntent().getIntExtra("data", 0);
      switch (data) {
        case 2:
          fragment = createBookmarkedFragment();
          titleView.setText(getString(R.string.bookmarked_news));
          break;
        case 1:
          fragment = createOfflineFragment();
          titleView.setText(getString(R.string.offline_news));
          // The menu is hidden only until data arrives, because BookmarkFragment.onDataLoaded
          // shows it again when the list has items.
          setMenuVisible(false);
          break;
        case 3:
          fragment = createRecentFragment();
          titleView.setText(getString(R.string.recent_news));
          setMenuVisible(false);
          break;
      }
      if (fragment != null) {
        showFragment(fragment);
      } else {
        showSnackbarWithOk("Invalid!!!");
      }
    }
  }

  private void showFragment(Fragment fragment) {
    FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
    // The tag must match the one used for findFragmentByTag in onViewsReady.
    trans.replace(R.id.lo_container, fragment, "BookmarkFragment");
    trans.commit();
  }

  protected BookmarkFragment createBookmarkedFragment() {
    return getNavigator().createBookmarkFragment();
  }

  protected BookmarkFragment createOfflineFragment() {
    BookmarkFragment fragment = getNavigator().createOfflineBookmarkFragment();

    // Existing arguments from the navigator are kept; only "category" is added, and it may be null
    // when the extra is absent.
    Bundle bundle = fragment.getArguments();
    if (bundle == null) {
      bundle = new Bundle();
    }
    if (getIntent() != null) {
      bundle.putParcelable("category", getIntent().getParcelableExtra("category"));
      fragment.setArguments(bundle);

      return fragment;
    }

    return null;
  }

  protected BookmarkFragment createRecentFragment() {
    return getNavigator().createRecentBookmarkFragment();
  }

  /**
   * OfflineBookmarkFragment calls this to show the category title in place of the generic one.
   */
  public void setToolbarTitle(CharSequence title) {
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  @Override
  public void onBackPressed() {
    // isAdded guards against calling a detached fragment; after the flush the normal back handling
    // still runs.
    if (fragment != null && fragment.isAdded()) {
      fragment.handleBackPressed();
    }
    super.onBackPressed();
  }

  public void setMenuVisible(boolean visible) {
    if (menuButton != null) {
      menuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  public void setMenuSelected(boolean selected) {
    // The icon reflects whether the fragment's action layout is open.
    menuButton.setImageResource(selected ? R.drawable.ic_action_selected : R.drawable.ic_action);
  }

  @Override
  protected void bindViews() {
    super.bindViews();
    initViews();
  }
}
