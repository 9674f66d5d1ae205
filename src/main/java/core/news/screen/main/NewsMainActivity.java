package core.news.screen.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import core.news.cache.CacheManager;
import core.news.screen.BaseActivity;
import core.news.screen.BaseFragment;
import core.news.screen.dialog.CategoryDialogListener;
import core.news.screen.main.tabs.MainTabsFragment;

import fb.baomoi.tin19h.R;

public class NewsMainActivity extends BaseActivity implements CategoryDialogListener {
    protected BaseFragment mainFragment;
    private long lastBackPressTime;
    private boolean clearCacheRequested;

    @Override
    public void onSaved() {
        clearCacheRequested = true;
        recreate();
    }

    @Override
    protected void onViewsReady(Bundle savedInstanceState) {
        super.onViewsReady(savedInstanceState);
        if (savedInstanceState != null) {
            // Looked up by tag so that a restore reuses the existing fragment instead of adding a
            // second copy. The saved flag is passed to setSkipRestore.
            mainFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("NewsMainFragment");
            if(mainFragment instanceof MainTabsFragment) {
                ((MainTabsFragment) mainFragment).setSkipRestore(savedInstanceState.getBoolean("state_clear_cache", false));
            }
        }
        if (mainFragment == null) {
            mainFragment = createMainFragment();
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, mainFragment, "NewsMainFragment");
            ft.commit();
        }
    }

    public BaseFragment createMainFragment() {
        return getNavigator().createTabBuilder().createMainScreen();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.news_activity_main;
    }

    @Override
    public void onBackPressed() {
        // Exit only when back is pressed twice within two seconds
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            // lastBackPressTime starts at 0, so the first press always shows the toast.
            lastBackPressTime = System.currentTimeMillis();
            showToast(getString(R.string.back_again_to_exit));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs during recreate(), because recreation destroys this instance.
        CacheManager.getInstance().release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state_clear_cache", clearCacheRequested);
    }

    @Override
    public void onAfterSetup() {
        setInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
}
