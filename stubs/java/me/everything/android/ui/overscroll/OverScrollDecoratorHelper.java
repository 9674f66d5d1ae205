// Stand-in for OverScrollDecoratorHelper of the over-scroll library me.everything:overscroll-decor-android
// (not served by a registry). Only the call the project makes: setUpOverScroll(HorizontalScrollView),
// here reduced to turning the view's platform over-scroll effect on.
package me.everything.android.ui.overscroll;

import android.view.View;
import android.widget.HorizontalScrollView;

public class OverScrollDecoratorHelper {

    public static void setUpOverScroll(HorizontalScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
