/*
 * Post row that binds like SmallThumbHolder, with showsSmallThumb() turned off, and also shows the
 * post's description. Its root is a FadableFrameLayout whose fade and vertical offset are reset on
 * recycle.
 */
package core.news.adapter.holder;

import android.view.View;
import android.widget.TextView;

import core.news.data.base.IFlexItem;
import core.news.data.post.Post;
import core.news.view.FadableFrameLayout;

import fb.baomoi.tin19h.R;

public class DescHolder extends SmallThumbHolder {
    private TextView descView;
    private FadableFrameLayout frame;

    public DescHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    protected boolean showsSmallThumb() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Throws ClassCastException if the layout root is not a FadableFrameLayout.
        frame = (FadableFrameLayout) itemView;
        descView = findView(R.id.tv_desc);
    }

    @Override
    public void setItem(IFlexItem item) {
        super.setItem(item);
        if (item instanceof Post) {
            Post p = (Post) item;
            descView.setText(p.getDesc());
        }
    }

    @Override
    public void onRecycled() {
        // This reaches SmallThumbHolder's empty onRecycled(), so the ActionListener is not told.
        super.onRecycled();
        itemView.setTranslationY(0);
        frame.setFade(0);
    }
}
