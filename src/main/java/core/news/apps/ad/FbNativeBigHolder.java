/*
 * Larger variant of the native ad holder that shows the ad's cover image instead of its icon and
 * the other app's big thumbnail instead of its medium one. It also adds the AdChoices view
 * straight to the content container rather than the thumb layout.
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

public class FbNativeBigHolder extends FbNativeSmallHolder {

    public FbNativeBigHolder(ClickListener listener, View itemView) {
        super(listener, itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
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
        // Glide is used only while the context is a live Activity; otherwise the thumbnail is left
        // as it is.
        if(getContext() instanceof Activity && !CoreUtils.isActivityDestroyed(((Activity) getContext())))
            Glide.with(getContext()).load(item.getThumbBig()).into(into);
    }
}
