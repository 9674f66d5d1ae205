/*
 * Tints BlankView pages black with alpha |position| * 255 in the top byte, so 0.5 gives alpha 127;
 * other pages and positions beyond ±1 are left unchanged.
 */
package core.news.screen.content;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (page instanceof BlankFragment.BlankView) {
            if (position < -1)
                return;
            if (position > 1)
                return;

            page.setBackgroundColor((int) (Math.abs(position) * 255) << 24);
        }
    }
}
