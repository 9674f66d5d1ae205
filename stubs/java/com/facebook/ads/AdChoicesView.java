// Stand-in for com.facebook.ads.AdChoicesView of the Audience Network SDK 4.x (the ad network
// can't be reached here). Plain: an empty view the ad rows can add and show or hide.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The AdChoices marker of a native ad. The stand-in draws nothing.
 */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
