// Stand-in for android.support.v7.app.MediaRouteButton (support mediarouter-v7, which is served at
// no version). A click shows the route chooser (the routes that match the selector, a tap selects
// one) or, while such a route is selected, a controller dialog whose "Stop casting" unselects it.
// The indicator is a plain drawn cast glyph, filled while a matching route is selected.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteButton extends View {
    private final MediaRouter router;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MediaRouteSelector selector = MediaRouteSelector.EMPTY;

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        router = MediaRouter.getInstance(context);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setClickable(true);
        setFocusable(true);
    }

    public MediaRouteSelector getRouteSelector() {
        return selector;
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        if (selector == null)
            throw new IllegalArgumentException("selector must not be null");
        this.selector = selector;
        invalidate();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    /** Shows the route chooser, or the controller dialog when a matching route is selected. */
    public boolean showDialog() {
        // This stub shows a plain AlertDialog and always returns true; the library's button opens
        // its chooser or controller as a dialog fragment and throws if the activity is not a
        // FragmentActivity.
        MediaRouter.RouteInfo selected = router.getSelectedRoute();
        if (selected.isDefault() || !selected.matchesSelector(selector)) {
            final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
            for (MediaRouter.RouteInfo route : router.getRoutes()) {
                if (!route.isDefault() && route.matchesSelector(selector))
                    routes.add(route);
            }
            String[] names = new String[routes.size()];
            for (int i = 0; i < names.length; i++)
                names[i] = routes.get(i).getName();
            new AlertDialog.Builder(getContext())
                    .setTitle("Cast to")
                    .setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            routes.get(which).select();
                            invalidate();
                        }
                    })
                    .show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle(selected.getName())
                    .setPositiveButton("Stop casting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                            invalidate();
                        }
                    })
                    .show();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), s = Math.min(w, h) / 2;
        float left = w / 2 - s / 2, top = h / 2 - s / 2;
        MediaRouter.RouteInfo selected = router.getSelectedRoute();
        // The stub draws its own glyph and reads the selected route only while drawing, with no
        // router callback; the library's button uses a drawable and registers a callback so it
        // refreshes when routes change.
        boolean connected = !selected.isDefault() && selected.matchesSelector(selector);
        paint.setStyle(connected ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawRect(left, top, left + s, top + s * 0.8f, paint);
        paint.setStyle(Paint.Style.STROKE);
        RectF arc = new RectF(left - s * 0.3f, top + s * 0.5f, left + s * 0.3f, top + s * 1.1f);
        canvas.drawArc(arc, 270, 90, false, paint);
    }
}
