/*
 * Row that lists the posts of a PostGroup as stacked sub-rows inflated into a content layout,
 * padded with invisible rows up to the group's max-count hint. Filling needs a laid-out view, so
 * setItem() fills at once when the row is already laid out; otherwise it sets pendingLayout, which
 * onAttach() turns into a fill posted to the view's queue. Tapping a sub-row opens the group's
 * posts from that position. The frame's fade and offset are reset on recycle.
 */
package core.news.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.news.data.base.IFlexItem;
import core.news.data.post.Post;
import core.news.data.post.PostGroup;
import core.news.screen.BaseActivity;
import core.news.util.CoreUtils;
import core.news.util.ItemUtils;
import core.news.view.FadableFrameLayout;

import fb.baomoi.tin19h.R;

public class PostGroupHolder extends SmallThumbHolder {
    private LinearLayout contentLayout;

    private boolean pendingLayout;
    private FadableFrameLayout frame;

    public PostGroupHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    /**
     * Builds the sub-row for slot position. A null post gives an invisible row, which still takes
     * its share of the height because INVISIBLE keeps layout space.
     */
    private View createThumbItem(final int position, Post p, int itemHeight, int px) {
        View row = LayoutInflater.from(itemView.getContext()).inflate(R.layout.holder_item_small_thumb_text, contentLayout, false);
        int maxItemHeight = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.max_small_item_height);
        if (itemHeight > maxItemHeight) {
            itemHeight = maxItemHeight;
        }

        // Height 0 with weight 1 splits the content height equally among all rows, fillers
        // included: with a hint of 3 and 2 posts, each post row gets a third.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1);
        row.setLayoutParams(lp);

        if (p == null) {
            row.setVisibility(View.INVISIBLE);
            return row;
        } else {
            row.setVisibility(View.VISIBLE);
        }

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With any other context the tap does nothing.
                if (itemView.getContext() instanceof BaseActivity) {
                    // The item is read at tap time, and setItem() always clears old sub-rows
                    // first, so the group is the one bound now.
                    final PostGroup g = (PostGroup) item;
                    ((BaseActivity) itemView.getContext()).getNavigator()
                            .openPosts((BaseActivity) getContext(), ItemUtils.filterByTypeFrom(g.getPosts(), Post.class, position, g.getCount()));
                }
            }
        });

        TextView titleView = row.findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(p.getTitle());

        }

        TextView dateView = row.findViewById(R.id.tv_date);
        if (dateView != null) {
            String text;
            if (p.getUpdatedDate() > 0) {
                text = p.getFormattedUpdatedDate(getContext());
            } else {
                text = p.getFormattedCreatedDate(getContext());
            }

            dateView.setText(text);
        }

        int size = getContext().getResources().getDimensionPixelSize(R.dimen.small_thumb_size);
        ImageView thumbView = row.findViewById(R.id.iv_icon);
        // Each view lookup is null-checked, so the sub-row layout may omit any of them.
        if (thumbView != null) {
            com.bumptech.glide.Glide.with(getContext())
                    .load(p.getThumbMedium())
                    .into(thumbView);
        }

        return row;
    }

    /**
     * Adds getMaxCountHint() rows: posts for the first getCount() slots and fillers after them. If
     * the hint is below the count, only the first hint posts appear.
     */
    private void populateGroup(PostGroup g) {
        // The guard keeps the division below from dividing by zero; an empty group adds no rows at
        // all, not even fillers.
        if (g.getCount() > 0) {
            // Before any layout pass this would be 0.
            int layoutHeight = contentLayout.getHeight();
            int px = (int) CoreUtils.dpToPx(itemView.getContext(), 8);
            int itemHeight = (layoutHeight - px) / g.getCount();

            int maxCount = g.getMaxCountHint();

            for (int i = 0; i < maxCount; i++) {
                View row;
                if (i < g.getCount()) {
                    row = createThumbItem(i, g.getPosts().get(i), itemHeight, px);
                } else {
                    row = createThumbItem(i, null, itemHeight, px);
                }
                contentLayout.addView(row);
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        frame = (FadableFrameLayout) itemView;
        contentLayout = findView(R.id.layout_content);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        // Cleared for every item, so non-group items and deferred fills leave no old sub-rows.
        contentLayout.removeAllViews();
        if (item instanceof PostGroup) {
            // the group can only be filled once the content layout has a height
            pendingLayout = !android.support.v4.view.ViewCompat.isLaidOut(itemView);
            if (!pendingLayout) {
                PostGroup g = (PostGroup) item;
                populateGroup(g);
            }
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        // super is SmallThumbHolder's empty onRecycled(), so the ActionListener is not told.
        itemView.setTranslationY(0);
        frame.setFade(0);
    }

    @Override
    public void onAttach() {
        super.onAttach();
        if (pendingLayout) {
            // Posting runs the fill on a later turn of the main thread's queue, after this attach
            // call returns, so that a layout pass can size contentLayout first.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    // Rows a rebind added meanwhile are replaced, not doubled.
                    contentLayout.removeAllViews();
                    // Uses the item bound when the runnable runs, not the one bound when it was
                    // posted.
                    populateGroup((PostGroup) item);
                }
            });
            // Cleared so that a second onAttach without a new setItem does not post another
            // fill.
            pendingLayout = false;
        }
    }

}
