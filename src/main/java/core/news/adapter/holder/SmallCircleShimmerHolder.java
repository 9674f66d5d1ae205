package core.news.adapter.holder;

import android.view.View;

/**
 * Loading placeholder row (view type 1701): a pulsing ShimmerHolder.
 */
public class SmallCircleShimmerHolder extends ShimmerHolder {
    public SmallCircleShimmerHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }
}
