/*
 * Placeholder row that, once built, starts an endlessly reversing fade-in animation on its
 * placeholder layout and clears it in onDetach(). Binding comes from SummaryHolder.
 */
package core.news.adapter.holder;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import fb.baomoi.tin19h.R;

public class ShimmerHolder extends SummaryHolder {

    private View shimmerView;

    public ShimmerHolder(ClickListener clickListener, View itemView) {
        super(clickListener, itemView);
    }

    @Override
    public void onDetach() {
        // After the animation is cleared here, nothing in this holder starts it again.
        super.onDetach();
        Log.d("xxx", "shimmer onDetachedFromWindow() called");
        if (shimmerView != null) {
            shimmerView.clearAnimation(); //we start only once
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This view must exist in the layout, because the calls below do not check for null.
        shimmerView = findView(R.id.layout_place_holder);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        shimmerView.startAnimation(anim);
    }
}
