/*
 * Frame layout with a child overlay, found by the id view_fade after inflation, whose alpha is set
 * through setFade. The overlay starts fully transparent.
 */
package core.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import fb.baomoi.tin19h.R;

public class FadableFrameLayout extends FrameLayout {
    private View fadeView;

    public FadableFrameLayout(Context context) {
        super(context);
    }

    public FadableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFade(float fade) {
        // Does nothing when the layout has no such child, since findViewById then returns null.
        if (fadeView != null) {
            fadeView.setAlpha(fade);
        }
    }

    public View getViewFade() {
        return fadeView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setViewFade(findViewById(R.id.view_fade));
        setFade(0);
    }

    /**
     * Replaces the overlay found at inflation.
     */
    public void setViewFade(View viewFade) {
        this.fadeView = viewFade;
    }
}
