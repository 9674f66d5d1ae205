package core.news.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.a.j;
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

/**
 * Base fragment that inflates getLayoutId, then runs bindViews, initData and initViews, and
 * forwards snackbars, events and keyboard calls to a BaseActivity host.
 */
public class BaseFragment extends j {

    private static final String logTag = "b";

    protected View rootView;
    protected int fragmentIndex;

    @Override
    public void a(Context context) {
        super.a(context);
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        Bundle args = l();
        // fragmentIndex stays 0 when there are no arguments or the key is missing.
        if (args != null) {
            fragmentIndex = args.getInt("vn.ants.support.v2.base.fragment_index");
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses must return a real layout id, because the default is 0. rootView is set
        // before the hooks run, so findView works inside them.
        rootView = inflater.inflate(getLayoutId(), container, false);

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
        // Returns null before the view is inflated.
        if (rootView != null) {
            return rootView.findViewById(id);
        }

        return null;
    }

    /**
     * Walks nested BaseFragments depth first. No level refreshes anything by itself, so an
     * override should call super to keep the walk going.
     */
    public void refreshChildren() {
        List<j> fragments = t().c();
        if (CoreUtils.isNotEmpty(fragments)) {
            for (j f : fragments) {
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
        showSnackbarInHost(text, -2, a(R.string.ok), null);
    }

    private void showSnackbarInHost(CharSequence text, int duration,
                                    String actionText,
                                    View.OnClickListener listener) {
        // Without a BaseActivity host, nothing is shown.
        if (q() instanceof BaseActivity) {
            ((BaseActivity) q()).showSnackbarWithAction(text, duration, actionText,
                    listener);
        }
    }

    public void showSnackbar(final CharSequence text) {
        showSnackbarInHost(text, -1, null, null);
    }

    public void sendToApplication(Object category, Class event) {
        if (q() instanceof BaseActivity) {
            ((BaseActivity) q()).sendToApplication(category, event);
        }
    }

    public void hideKeyboard() {
        if (q() instanceof BaseActivity) {
            ((BaseActivity) q()).hideKeyboard();
        }
    }

    public boolean canRefresh() {
        return false;
    }

    public void onRefresh2() {

    }

    public void onShown() {

    }

    public void onHidden() {

    }

    public boolean isCacheEnabled() {
        return false;
    }

    public ScreenNavigator getNavigator() {
        return AppConfigHolder.getInstance().getProvider();
    }

    /**
     * Only a cache-enabled ContentFragment re-renders itself, along with its direct child
     * ContentFragments that have the cache enabled. Unlike refreshChildren, this goes only one
     * level deep.
     */
    public void notifyChildFragments(int viewType) {
        if (this instanceof ContentFragment && isCacheEnabled()) {
            onContentData(viewType, ((ContentFragment) this).getContentData());
        }

        List<j> fragments = t().c();
        if (CoreUtils.isNotEmpty(fragments)) {
            for (j f : fragments) {
                if (f instanceof ContentFragment) {
                    ContentFragment cf = (ContentFragment) f;
                    if (cf.isCacheEnabled()) {
                        cf.onContentData(viewType, cf.getContentData());
                    }
                }
            }
        }
    }

    /**
     * PostGroups are flattened into their posts and plain Posts are kept. Every other item type is
     * dropped. Null or empty data gives null items.
     */
    protected void onContentData(int viewType, ContentData contentData) {
        List<IFlexItem> items = null;
        if (contentData != null) {
            List<IFlexItem> data = contentData.getItems();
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

            // Posts sit in PostCache only while onItemsLoaded runs. The cache is cleared right
            // after, even when contentData was null and nothing was saved.
            PostCache.getInstance().savePosts(items);
        }

        onItemsLoaded(viewType, items);

        PostCache.getInstance().clear();
    }

    protected void onItemsLoaded(int viewType, List<? extends IFlexItem> items) {

    }
}
