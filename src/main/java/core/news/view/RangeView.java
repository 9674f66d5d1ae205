/*
 * Draws a horizontal line through the vertical middle, with a row of evenly spaced dots on it.
 * Both use colorPrimary at alpha 120 of 255. setNumberOfStep sets the dot count and
 * setCircleRadius sets the dot size; each redraws the view.
 */
package core.news.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

public class RangeView extends View {

    /**
     * Zero or negative draws only the line.
     */
    private int stepCount = 0;
    private Paint axisPaint;
    private Paint dotPaint;

    private float circleRadius;

    public RangeView(Context context) {
        super(context);
        initPaints();
    }

    public RangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public RangeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private void initPaints() {
        int colorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        int alpha = 120;
        int translucentColor = Color.argb(alpha, Color.red(colorPrimary),
                Color.green(colorPrimary),
                Color.blue(colorPrimary));

        // The default radius is 2.5dp converted to pixels; the drawing code treats this value as
        // pixels.
        circleRadius = CoreUtils.dpToPx(getContext(), 2.5f);

        // Existing Paint objects are reused if this runs again.
        if (axisPaint == null) {
            axisPaint = new Paint();
        }
        axisPaint.setColor(translucentColor);
        axisPaint.setAntiAlias(true);
        // The stroke keeps the default width of 0, which Android draws as a one-pixel hairline.
        axisPaint.setStyle(Paint.Style.STROKE);

        if (dotPaint == null) {
            dotPaint = new Paint();
        }
        dotPaint.setColor(translucentColor);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (axisPaint != null) {
            // Integer division puts odd heights on the lower middle row, e.g. 9 gives 4.
            canvas.drawLine(0,
                    getHeight() / 2,
                    getWidth(),
                    getHeight() / 2,
                    axisPaint);
        }

        if (dotPaint != null && stepCount > 0) {
            // The spacing keeps the first and last dots inside the edges. With a width of 200,
            // radius 5 and 5 steps, the spacing is 190/4 = 47.5, putting dot centers at 5, 52.5,
            // 100, 147.5 and 195. A single dot sits at the start.
            float stepLength = stepCount > 1 ? (getWidth() - 2 * circleRadius) / (stepCount - 1) : 0;
            for (int index = 0; index < stepCount; index++) {
                canvas.drawCircle(index * stepLength + circleRadius,
                            getHeight() / 2,
                            circleRadius,
                            dotPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The radius is in pixels and sets both the dot size and the inset of the first and last dots
     * from the edges.
     */
    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
        invalidate();
    }

    /**
     * The value is not checked: any count of 0 or less draws no dots.
     */
    public void setNumberOfStep(int num) {
        stepCount = num;
        invalidate();
    }
}
