package core.news.adapter.holder;

import android.view.MotionEvent;
import android.view.View;

/**
 * A see-through row. Its touches go to the TouchListener, which can hand them on to a view lying
 * behind the list.
 */
public class TransparentHolder extends BaseHolder implements View.OnTouchListener {

    public TransparentHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initViews() {
        super.initViews();
        itemView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a TouchListener the row keeps nothing, so the list handles the touch.
        if (touchListener != null) {
            touchListener.onTouch(event, this);
            return true;
        }
        return false;
    }
}
