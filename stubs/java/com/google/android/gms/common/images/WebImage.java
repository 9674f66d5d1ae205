// Stand-in for com.google.android.gms.common.images.WebImage (Google Play services base).
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
    public WebImage(Uri url) {
    }
}
