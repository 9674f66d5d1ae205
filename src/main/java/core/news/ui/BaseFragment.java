package core.news.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fb.baomoi.tin19h.R;

/**
 * Base class of the app's fragments. Inflates the layout given by
 * {@link #getLayoutId()}, then finds its views and sets their listeners.
 */

public abstract class BaseFragment extends DialogFragment {

    /**
     * Layout resource inflated as the root view.
     */
    public abstract int getLayoutId();

    /**
     * Is called from {@link #onCreateView(LayoutInflater,
     * ViewGroup, Bundle)} after the layout is inflated.
     */
    protected abstract void findViews();

    /**
     * Is called after {@link #findViews()}
     */
    protected abstract void setListeners();

    /**
     * Is called right after the layout is inflated, before {@link #findViews()}.
     */
    protected void onContentCreated() {

    }

    protected View rootView;
    protected View contentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Passing false makes inflate return the layout's own root, which onCreateView must hand
        // back for the fragment to attach.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // rootView is set first because findViewById below reads it; these hooks run in this fixed
        // order.
        onContentCreated();
        findViews();
        setListeners();

        return rootView;
    }

    /**
     * Default form: no time limit with an OK action, so the bar stays until OK is tapped or
     * another snackbar replaces it.
     */
    public void showSnackbar(CharSequence message) {
        showSnackbar(message, Snackbar.LENGTH_INDEFINITE, true, null);
    }

    public void showSnackbar(CharSequence message, int duration, boolean action, View.OnClickListener actionListener) {
        // Calls before onCreateView, with no root yet, are silently dropped.
        if (rootView == null) {
            return;
        }

        Snackbar snackbar = Snackbar.make(rootView, message, duration);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.BLACK);
        // snackbar_text is the message TextView inside the Snackbar's view; the null check leaves
        // the default color if it is not found.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        if (textView != null) {
            textView.setTextColor(Color.WHITE);
        }

        // Snackbar hides the action when its listener is null, so a no-op listener keeps "OK"
        // visible; tapping it dismisses the bar.
        if (action) {
            snackbar.setAction("OK", actionListener != null ? actionListener
                    : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        snackbar.show();
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    /**
     * Unchecked cast: a wrong T throws ClassCastException at the caller. Returns null before the
     * view exists.
     */
    public <T extends View> T findViewById(int id) {
        return rootView != null ? (T) rootView.findViewById(id) : null;
    }
}
