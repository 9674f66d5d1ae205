// Stand-in for com.facebook.ads.NativeAd of the Audience Network SDK 4.x (the ad network can't be
// reached here, and the only release served, 5.1.0, lacks these members). Plain: a load answers
// with an ad made from the placement id and without images; only a test's own call to
// setTestLoadError makes loads fail.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad for one placement. Results of {@link #loadAd()} are posted to the main looper.
 */
public class NativeAd implements Ad {
    /** Set only by tests: while not null, every load reports this error. */
    private static volatile AdError testLoadError;

    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /**
     * Test hook: makes the following loads fail with the given error; null (the default) lets
     * them succeed again.
     */
    public static void setTestLoadError(AdError error) {
        testLoadError = error;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final AdError error = testLoadError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = error == null;
                if (adListener == null) return;
                if (error != null) adListener.onError(NativeAd.this, error);
                else adListener.onAdLoaded(NativeAd.this);
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdBody() {
        return loaded ? "Sponsored content for placement " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn More" : null;
    }

    /** The stand-in's ads carry no icon. */
    public Image getAdIcon() {
        return null;
    }

    /** The stand-in's ads carry no cover image. */
    public Image getAdCoverImage() {
        return null;
    }

    /**
     * Shows the image in the view; an ad without that image leaves the view empty.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (imageView != null && image == null) imageView.setImageDrawable(null);
    }

    /**
     * Clicks on the given views report {@link AdListener#onAdClicked(Ad)}.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) adListener.onAdClicked(NativeAd.this);
            }
        };
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(clickListener);
            registeredViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View registered : registeredViews) {
            registered.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    /**
     * An ad image. The stand-in's ads have none.
     */
    public static class Image {
        private Image() {
        }
    }
}
