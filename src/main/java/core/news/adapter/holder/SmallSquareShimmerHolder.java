package core.news.adapter.holder;

import android.view.View;

/**
 * Loading placeholder row (view type 1705): a pulsing ShimmerHolder.
 */
public class SmallSquareShimmerHolder extends ShimmerHolder {
    public SmallSquareShimmerHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }
}
