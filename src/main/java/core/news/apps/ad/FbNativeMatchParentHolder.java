/*
 * Full-size variant of the native ad holder whose root view is a FadableFrameLayout. It shows the
 * ad's cover image and the other app's big thumbnail, and it adds the AdChoices view to the
 * content container. On recycling it also clears the layout's vertical offset and fade.
 */
package core.news.apps.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import core.news.item.OtherAppItem;
import core.news.util.CoreUtils;
import core.news.view.FadableFrameLayout;

public class FbNativeMatchParentHolder extends FbNativeSmallHolder {
    private FadableFrameLayout fadableLayout;

    public FbNativeMatchParentHolder(ClickListener listener, View itemView) {
        super(listener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The item view must be a FadableFrameLayout, or this cast throws when views are set up.
        fadableLayout = (FadableFrameLayout) itemView;
    }

    @Override
    protected void attachAdChoices(ViewGroup container, AdChoicesView adChoicesView) {
        if(container != null) container.addView(adChoicesView);
    }

    @Override
    protected void loadIcon(ImageView into, NativeAd nativeAd) {
        if(into == null || nativeAd == null) return;
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), into);
    }

    @Override
    protected void loadThumb(ImageView into, OtherAppItem item) {
        if(into == null || item == null) return;
        // The big thumbnail loads only while the context is a live Activity.
        if(getContext() instanceof Activity && !CoreUtils.isActivityDestroyed(((Activity) getContext())))
            Glide.with(getContext()).load(item.getThumbBig()).into(into);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        // Recycling clears translation and fade so the ad shows fully.
        itemView.setTranslationY(0);
        fadableLayout.setFade(0);
    }
}
