package com.lannoria.lib.exo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.lannoria.lib.exo.MediaPlayerView;

/**
 * FrameLayout that sizes itself from a width/height aspect ratio. Scale mode 1 keeps the measured
 * width and derives the height, mode 2 keeps the measured height and derives the width, mode 3
 * fills the measured size. Without a ratio (0 or less) it measures like a plain FrameLayout.
 * Inside a MediaPlayerView (the inline player frame) it takes the player's width, and the height
 * that the ratio gives, held between the player's min and max video height ratios; the min
 * without a ratio.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    private static final int SCALE_MODE_FIXED_WIDTH = 1;
    private static final int SCALE_MODE_FIXED_HEIGHT = 2;
    private static final int SCALE_MODE_FILL = 3;

    private float aspectRatio;
    private int scaleMode = SCALE_MODE_FIXED_WIDTH;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param widthOverHeight video width divided by video height, e.g. 1.78 for 16:9
     */
    public void setAspectRatio(float widthOverHeight) {
        if (this.aspectRatio != widthOverHeight) {
            this.aspectRatio = widthOverHeight;
            requestLayout();
        }
    }

    public void setScaleMode(int scaleMode) {
        if (this.scaleMode != scaleMode) {
            this.scaleMode = scaleMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getParent() instanceof MediaPlayerView) {
            MediaPlayerView player = (MediaPlayerView) getParent();
            float heightRatio = Math.max(player.getMinVideoHeightRatio(),
                    Math.min(player.getMaxVideoHeightRatio(), aspectRatio > 0 ? 1 / aspectRatio : 0));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    (int) (MeasureSpec.getSize(widthMeasureSpec) * heightRatio), MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio <= 0 || scaleMode == SCALE_MODE_FILL) {
            return;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (scaleMode == SCALE_MODE_FIXED_WIDTH) {
            height = (int) (width / aspectRatio);
        } else if (scaleMode == SCALE_MODE_FIXED_HEIGHT) {
            width = (int) (height * aspectRatio);
        } else {
            return;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
