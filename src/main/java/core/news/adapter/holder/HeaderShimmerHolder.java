/*
 * ShimmerHolder under a separate type, with the same looping placeholder animation.
 */
package core.news.adapter.holder;

import android.view.View;

public class HeaderShimmerHolder extends ShimmerHolder {
    public HeaderShimmerHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }
}
