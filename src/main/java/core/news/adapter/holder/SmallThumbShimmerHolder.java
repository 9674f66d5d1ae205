package core.news.adapter.holder;

import android.view.View;

/**
 * Loading placeholder row (view type 1700): a pulsing ShimmerHolder.
 */
public class SmallThumbShimmerHolder extends ShimmerHolder {
    public SmallThumbShimmerHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }
}
