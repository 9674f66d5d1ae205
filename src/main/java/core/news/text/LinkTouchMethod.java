/*
 * Routes taps on URLSpans in a TextView to the subclass's onUrlClick. On ACTION_DOWN the span
 * under the finger is selected. On ACTION_UP its URL goes to onUrlClick, and a false return
 * reports the touch as unhandled. Every other case returns true without running
 * LinkMovementMethod's own handling.
 */
package core.news.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class LinkTouchMethod extends LinkMovementMethod {
    public abstract boolean onUrlClick(String url);

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates, so the offset lookup finds the character actually under the finger.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // These are the spans covering that character offset; when several overlap, only the
            // first is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length > 0) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean ret = onUrlClick(link[0].getURL());
                    if (!ret) return false;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }

            }
        }

        return true;
    }
}
