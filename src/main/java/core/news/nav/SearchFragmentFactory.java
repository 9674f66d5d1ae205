/*
 * Builds a new SearchFragment on each call and attaches the bundle as its arguments only when the
 * bundle is non-null.
 */
package core.news.nav;

import android.os.Bundle;

import core.news.screen.search2.SearchFragment;

public class SearchFragmentFactory {

  public SearchFragment createSearchFragment(Bundle bundle) {
    SearchFragment fragment = new SearchFragment();
    if (bundle != null) {
      fragment.setArguments(bundle);
    }

    return fragment;
  }
}
