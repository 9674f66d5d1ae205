/*
 * Reuses the offline list for post type 10, which turns on the keep-bookmark checkbox, and uses
 * its own empty message.
 */
package core.news.screen.bookmark.fragment;

import core.news.adapter.item.DescriptionItem;

import fb.baomoi.tin19h.R;

public class RecentBookmarkFragment extends OfflineBookmarkFragment {
  @Override
  protected DescriptionItem createEmptyItem() {
    DescriptionItem item = super.createEmptyItem();
    item.setDesc(getString(R.string.msg_recent_empty));
    return item;
  }

  @Override
  protected int getPostType() {
    return 10;
  }
}
