/*
 * Image view whose measured height follows the bitmap's aspect ratio at the measured width, and is
 * never below the min_image_height dimension.
 */
package core.news.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fb.baomoi.tin19h.R;

public class DynamicHeightImageView extends AppCompatImageView {

	public DynamicHeightImageView(Context context) {
		super(context);
		init();
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DynamicHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int minHeight = getContext().getResources().getDimensionPixelSize(R.dimen.min_image_height);
		int height;
		// Drawables that are not BitmapDrawable keep the size measured by super.
		Bitmap bitmap = getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
		if (bitmap != null) {
			// Example: measured width 1080 and a 540x300 bitmap give ratio 2 and height 600. If
			// min_image_height is larger, that value is used instead.
			float ratio = (getMeasuredWidth() * 1f) / bitmap.getWidth();
			int imageScalingHeight = (int) (bitmap.getHeight() * ratio);
			height = Math.max(minHeight, imageScalingHeight);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Takes focus on press-down before normal touch handling.
			requestFocus();
		}
		return super.onTouchEvent(event);
	}
}
