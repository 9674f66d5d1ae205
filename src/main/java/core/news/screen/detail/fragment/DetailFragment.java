/*
 * Carries the post list passed in its arguments and the current font size and type, and passes
 * font changes down to child DetailContentFragments. onCreate takes the initial values from
 * AppSettings. onResume compares them with AppSettings again, so a change made while this fragment
 * was paused reaches the children when it returns; the activity can also push changes directly
 * through applyFontSize and applyFontType.
 */
package core.news.screen.detail.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import core.news.data.post.Post;
import core.news.screen.BaseFragment;
import core.news.settings.AppSettings;
import core.news.util.CoreUtils;

import java.util.Iterator;
import java.util.List;

public class DetailFragment extends BaseFragment {
    protected List<? extends Post> posts;
    private float fontSize;
    private int fontType;

    @Override
    public void onResume() {
        super.onResume();
        float newFontSize = AppSettings.getInstance().getFontSize();
        int newFontType = AppSettings.getInstance().getFontType();
        // Exact comparison: any difference in the stored size, for example 16.0 against 18.0,
        // triggers a refresh of every child content fragment; equal values skip it.
        if (this.fontSize != newFontSize) {
            this.applyFontSize(newFontSize);
        }

        if (this.fontType != newFontType) {
            this.applyFontType(newFontType);
        }

    }

    public void applyFontSize(float fontSize) {
        // The field is stored before the children refresh, so the next onResume comparison uses
        // the applied value.
        this.fontSize = fontSize;
        List<Fragment> fragList = this.getChildFragmentManager().getFragments();
        if (CoreUtils.isNotEmpty(fragList)) {
            Iterator iterator = fragList.iterator();

            while(iterator.hasNext()) {
                Fragment f = (Fragment)iterator.next();
                if (f instanceof DetailContentFragment) {
                    ((DetailContentFragment)f).refreshAfterFontSizeChange();
                }
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null) {
            // The "posts" key matches the intent extras that NewsDetailActivity copies into these
            // arguments.
            this.posts = args.getParcelableArrayList("posts");
        }

        // Without settings the size and type stay 0, so the first onResume sees a difference and
        // applies both.
        if (AppSettings.getInstance() != null) {
            this.fontSize = AppSettings.getInstance().getFontSize();
            this.fontType = AppSettings.getInstance().getFontType();
        }

    }

    @Override
    public boolean handleBackPress() {
        return false;
    }

    public void applyFontType(int fontType) {
        this.fontType = fontType;
        List<Fragment> fragList = this.getChildFragmentManager().getFragments();
        if (CoreUtils.isNotEmpty(fragList)) {
            Iterator iterator = fragList.iterator();

            while(iterator.hasNext()) {
                Fragment f = (Fragment)iterator.next();
                if (f instanceof DetailContentFragment) {
                    ((DetailContentFragment)f).refreshAfterFontTypeChange();
                }
            }

        }
    }
}
