// Stand-in for com.facebook.ads.AdListener of the Audience Network SDK 4.x (the ad network can't
// be reached here). Plain: only the callbacks the project's ad rows implement.
package com.facebook.ads;

/**
 * Told about the outcome of {@link NativeAd#loadAd()} and about clicks on a registered ad.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
