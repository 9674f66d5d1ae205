/*
 * Routes item clicks by holder type, and the first matching instanceof branch wins. A rich text
 * tap passes the tapped link to onLinkClicked, which trims it and drops null or empty values
 * before calling openLink. A small thumbnail tap opens that single post through the navigator. A
 * ClickHolder tap opens the share text as a URI in another app, showing a message when there is no
 * text or no app to handle it.
 */
package core.news.screen.detail.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import core.news.adapter.holder.BaseHolder;
import core.news.adapter.holder.ClickHolder;
import core.news.adapter.holder.RichTextHolder;
import core.news.adapter.holder.SmallThumbHolder;
import core.news.adapter.item.ImageItem;
import core.news.data.post.Post;
import core.news.screen.BaseActivity;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LinkDetailFragment extends DetailContentFragment {
    /**
     * True for any string of length one or more, including whitespace; callers trim first so that
     * whitespace-only links fail.
     */
    private boolean isNonEmpty(String link) {
        return link != null && link.length() >= 1;
    }

    @Override
    public void onItemClick(View view, BaseHolder holder) {
        super.onItemClick(view, holder);
        if (holder instanceof RichTextHolder) {
            RichTextHolder linkHolder = (RichTextHolder) holder;
            onLinkClicked(linkHolder.getClickedLink());
        } else if (holder instanceof SmallThumbHolder) {
            // The navigator takes a list, so the tapped item is wrapped as a one-post list.
            List<Post> posts = new ArrayList<>();
            posts.add((Post) holder.getItem());
            getNavigator().openPosts((BaseActivity) getActivity(), posts);
        } else if (holder instanceof ClickHolder) {
            if (TextUtils.isEmpty(getShareText())) {
                showMessage(getString(R.string.msg_no_share_link));
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getShareText()));
            // A null resolve means no installed app handles the URI; checking first avoids
            // startActivity failing with no activity found.
            if (intent.resolveActivity(getContext().getPackageManager()) == null) {
                showMessage(getString(R.string.msg_no_activity_found));
                return;
            }
            startActivity(intent);
        }
    }

    protected void openImageGallery(List<ImageItem> items, int position) {
        getNavigator().openImageGallery((BaseActivity) getActivity(), items, position);
    }

    protected boolean isActionEnabled() {
        return false;
    }

    protected void onLinkClicked(String link) {
        Log.e("xxx", "Click link: " + link);
        if (link != null) {
            // A link of "  " becomes "", fails isNonEmpty and is dropped.
            link = link.trim();
        }
        if (isNonEmpty(link)) {
            openLink(link);
        }
    }

    protected void openLink(String link) {
    }
}
