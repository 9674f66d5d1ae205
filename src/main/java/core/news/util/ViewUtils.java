package core.news.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.TextView;

public class ViewUtils {
    /**
     * Resolves a color attribute against the context's current theme; a null context, or an
     * attribute with no color value, gives 0.
     */
    public static int getThemeColor(Context ctx, int res) {
        if (ctx == null) return 0;
        int[] attrs = new int[]{res};
        TypedArray a = ctx.getTheme().obtainStyledAttributes(attrs);
        int color = a.getColor(0, 0);
        // The TypedArray is recycled before returning, as the framework requires for
        // styled-attribute arrays.
        a.recycle();
        return color;
    }

    public static int getResourceId(Context ctx, String name, String type) {
        if (ctx == null || name == null || type == null) return 0;
        // getIdentifier returns 0 when no resource with this name and type exists in the app's
        // package.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static void setDrawableTint(TextView view, int color) {
        if (view == null) return;
        view.setTextColor(color);
        Drawable[] cpdRes = view.getCompoundDrawables();
        if (cpdRes.length > 0) {
            for (Drawable d : cpdRes) {
                if (d == null) continue;
                // mutate gives this drawable its own state, so the tint does not spread to other
                // users of the same drawable.
                Drawable mutable = DrawableCompat.wrap(d).mutate();
                DrawableCompat.setTint(mutable, color);
            }
        }
    }

    public static int[] getVisibleRange(RecyclerView recyclerView) {
        // Stays {-1, -1} for layout managers of any other kind; GridLayoutManager is covered by
        // the LinearLayoutManager branch.
        int[] range = new int[]{-1, -1};
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            range[0] = linearLayoutManager.findFirstVisibleItemPosition();
            range[1] = linearLayoutManager.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] currentStartPositions = staggeredLayoutManager.findFirstVisibleItemPositions(null);
            if (currentStartPositions != null) {
                // For staggered grids the start comes from the first span's entry and the end from
                // the last span's entry in the per-span arrays.
                range[0] = currentStartPositions[0];
            }
            int[] currentEndPositions = staggeredLayoutManager.findLastVisibleItemPositions(null);
            if (currentEndPositions != null) {
                range[1] = currentEndPositions[currentEndPositions.length - 1];
            }
        }
        return range;
    }
}
