/*
 * Supplies a fragment whose whole view is an empty, full-size BlankView; FadePageTransformer only
 * acts on pages of that view type.
 */
package core.news.screen.content;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.news.screen.BaseFragment;

public class BlankFragment extends BaseFragment {

    public static final String TAG = "b";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BlankView view = new BlankView(getActivity());
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts fully transparent; FadePageTransformer overwrites this background while the page
        // is moving.
        view.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    public static class BlankView extends View {

        public BlankView(Context context) {
            super(context);
        }
    }
}
