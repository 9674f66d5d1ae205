/*
 * Base fragment that reads its index argument in onCreate, inflates getLayoutId in onCreateView,
 * then runs bindViews, initData and initViews in that order. Messages, analytics events and
 * keyboard hiding are forwarded to the host only when the host is a BaseActivity, so in any other
 * host they do nothing. BaseActivity calls refreshChildren, which recurses through nested
 * fragments. It also calls notifyChildFragments, which re-delivers cached content to this fragment
 * and its direct ContentFragment children.
 */
package core.news.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.news.AppConfigHolder;
import core.news.data.ContentData;
import core.news.data.base.IFlexItem;
import core.news.data.post.Post;
import core.news.data.post.PostGroup;
import core.news.helper.PostCache;
import core.news.nav.ScreenNavigator;
import core.news.screen.content.ContentFragment;
import core.news.util.CoreUtils;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

    private static final String logTag = "b";

    /**
     * Set in onCreateView, so findView returns null until then.
     */
    protected View rootView;
    /**
     * Stays 0 when there are no arguments or the key is absent, since getInt defaults to 0.
     */
    protected int fragmentIndex;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            fragmentIndex = args.getInt("vn.ants.support.v2.base.fragment_index");
        }
        // Called even when args is null, so overrides must accept null.
        restoreArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses must override getLayoutId, because the default of 0 names no layout resource.
        rootView = inflater.inflate(getLayoutId(), container, false);

        // Views are bound first so that initData and initViews can use them.
        bindViews();
        initData();
        initViews();
        return rootView;
    }

    protected void bindViews() {

    }

    protected void initData() {

    }

    protected void initViews() {

    }

    public <T extends View> T findView(int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }

        return null;
    }

    /**
     * Depth-first walk over the child fragment manager. The base version only recurses, so any
     * actual refresh comes from overrides.
     */
    public void refreshChildren() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (CoreUtils.isNotEmpty(fragments)) {
            for (Fragment f : fragments) {
                if (f instanceof BaseFragment) {
                    ((BaseFragment) f).refreshChildren();
                }
            }
        }
    }

    protected int getLayoutId() {
        return 0;
    }

    public void showIndefiniteSnackbar(final CharSequence text) {
        showSnackbarInHost(text, Snackbar.LENGTH_INDEFINITE, getString(R.string.ok), null);
    }

    private void showSnackbarInHost(CharSequence text, int duration,
                                    String actionText,
                                    View.OnClickListener listener) {
        // Uses the host's content-view snackbar and silently does nothing in a host that is not a
        // BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showSnackbarWithAction(text, duration, actionText,
                    listener);
        }
    }

    public void showSnackbar(final CharSequence text) {
        showSnackbarInHost(text, Snackbar.LENGTH_SHORT, null, null);
    }

    public void sendToApplication(Object category, Class event) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).sendToApplication(category, event);
        }
    }

    public void hideKeyboard() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).hideKeyboard();
        }
    }

    public boolean handleBackPress() {
        return false;
    }

    public void scrollToTopAndRefresh() {
        // Reselecting a tab: back to the top, then the refresh walk (lists reload page 1).
        scrollToTop();
        refreshChildren();
    }

    public void onShown() {
        onVisibilityChanged(true);
    }

    public void onHidden() {
        onHide();
    }

    /**
     * Reads this fragment's arguments; called from onCreate. Subclasses pick up their keys here.
     */
    public void restoreArguments(Bundle args) {

    }

    public void onRelease() {

    }

    public void onVisibilityChanged(boolean isVisibleToUser) {

    }

    public void onHide() {

    }

    public void scrollToTop() {

    }

    public void showMessage(String message) {
        showSnackbar(message);
    }

    public void showNotice(String message) {
        showIndefiniteSnackbar(message);
    }

    public void notifyDataChanged(Object category, Class event) {
        sendToApplication(category, event);
    }

    public boolean isCacheEnabled() {
        return false;
    }

    public ScreenNavigator getNavigator() {
        return AppConfigHolder.getInstance().getProvider();
    }

    public void notifyChildFragments(int viewType) {
        // Handles this fragment's own cached data first, then visits only direct children.
        // Grandchildren are not reached by this call.
        if (this instanceof ContentFragment && isCacheEnabled()) {
            onContentData(viewType, ((ContentFragment) this).getContentData());
        }

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (CoreUtils.isNotEmpty(fragments)) {
            for (Fragment f : fragments) {
                if (f instanceof ContentFragment) {
                    ContentFragment cf = (ContentFragment) f;
                    if (cf.isCacheEnabled()) {
                        cf.onContentData(viewType, cf.getContentData());
                    }
                }
            }
        }
    }

    protected void onContentData(int viewType, ContentData contentData) {
        // Flattens the content: each PostGroup contributes its posts, each Post is kept as is, and
        // other item types are dropped. For example, [group(a,b), post c, other] becomes [a,b,c].
        // Empty content saves null.
        List<IFlexItem> items = null;
        if (contentData != null) {
            List<? extends IFlexItem> data = contentData.getItems();
            if (CoreUtils.isNotEmpty(data)) {
                items = new ArrayList<>();
                for (IFlexItem item : data) {
                    if (item instanceof PostGroup) {
                        items.addAll(((PostGroup) item).getPosts());
                    } else if (item instanceof Post) {
                        items.add(item);
                    }
                }
            }

            // The flattened list is stored in PostCache only while onItemsLoaded runs and is
            // cleared straight after it. Null content data skips the save, and onItemsLoaded
            // receives null.
            PostCache.getInstance().savePosts(items);
        }

        onItemsLoaded(viewType, items);

        PostCache.getInstance().clear();
    }

    protected void onItemsLoaded(int viewType, List<? extends IFlexItem> items) {

    }
}
