/*
 * Application class that tracks live non-splash activities in creation order and caps them at five
 * by finishing the oldest. A main activity that is the task root is kept in the list when it
 * reaches the front. The same list is used to recreate activities when the theme changes and to
 * notify fragments when the view type changes. onCreate registers the tracking callbacks, sets up
 * AppConfigHolder with the navigator from createConfigProvider, fails if there is none, then runs
 * settings, optional and late module setup in that order.
 */
package core.news;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import core.news.exception.NullValueException;
import core.news.helper.FontCache;
import core.news.log.AppLog;
import core.news.nav.ScreenNavigator;
import core.news.database.NewsDbManager;
import core.news.screen.BaseActivity;
import core.news.screen.splash.SplashActivity;
import core.news.screen.main.NewsMainActivity;
import core.news.settings.AppSettings;
import core.news.util.CoreUtils;

import java.util.LinkedList;

public class NewsApplication extends Application {
    static final String TAG = "a";

    /**
     * Latest task-root main activity; cleared when such an activity is destroyed.
     */
    private NewsMainActivity mainActivity;
    /**
     * Tracked activities, oldest first; splash activities are never added.
     */
    private LinkedList<Activity> activities;
    private boolean mainActiveFlag;
    /**
     * Set once and never reset in this class, so onForegroundChanged runs only on the first resume
     * in the process.
     */
    private boolean foregroundNotified;

    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Splash activities are skipped, so the cap never finishes them and theme changes
            // never recreate them.
            if (activity instanceof SplashActivity) {
                Log.i(TAG, "activity created but it is splash activity");
                return;
            }

            if (isClearableMain(activity)) {
                mainActivity = (NewsMainActivity) activity;
            }

            activities.add(activity);

            // Example: with [Main, A, B, C, D] tracked and E created, Main is polled but kept, A
            // is finished, and the list becomes [Main, B, C, D, E].
            if (activities.size() > 5) {
                Activity acToDestroy = activities.poll();

                if (isClearableMain(acToDestroy)) {
                    Log.w(TAG, "This main activity is in the clearable queue. Ignore it");
                    mainActivity = (NewsMainActivity) acToDestroy;
                    acToDestroy = activities.poll();
                    if (acToDestroy != null) acToDestroy.finish();
                    activities.addFirst(mainActivity);
                } else if (acToDestroy != null) {
                    acToDestroy.finish();
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (!foregroundNotified) {
                onForegroundChanged();
                foregroundNotified = true;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i(TAG, "activity destroyed. " + activity);
            activities.remove(activity);

            // Only a main activity that is also task root clears the stored reference.
            if (activity instanceof NewsMainActivity && activity.isTaskRoot()) {
                Log.i(TAG, "oh, that activity is task root also.");
                mainActiveFlag = false;
                mainActivity = null;
            }
        }
    };

    private boolean isClearableMain(Activity activity) {
        return activity instanceof NewsMainActivity && activity.isTaskRoot();
    }

    /**
     * Returns null here, so onCreate throws unless a subclass supplies a navigator.
     */
    protected ScreenNavigator createConfigProvider() {
        return null;
    }

    /**
     * The theme id is stored and saved before any activity is recreated; activities already
     * finishing are skipped.
     */
    public void onThemeChanged(int themeId) {
        AppSettings.getInstance().setThemeId(themeId);
        AppSettings.getInstance().save(this);
        if(CoreUtils.isNotEmpty(activities)) for(Activity activity : activities) {
            if(!activity.isFinishing()) {
                activity.recreate();
            }
        }
    }

    public void reportEvent(Object tracker, Class clazz) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before other classes load from secondary dex files.
        MultiDex.install(this);
    }

    protected void initSettings() {
        long time = System.currentTimeMillis();
        AppSettings.init(this);
        // A client id is created only when none is stored yet.
        if (AppSettings.getInstance().getClientId() == null)
            AppSettings.getInstance().resetClientId(this);
        NewsDbManager.init(this);
        FontCache.getInstance().loadFonts(this);
        AppLog.log("initSetting takes: " + (System.currentTimeMillis() - time) + "ms");
    }

    public void applyViewType(int viewType) {
        // Only BaseActivity instances that are not finishing receive the new view type.
        if(CoreUtils.isNotEmpty(activities)) for(Activity activity : activities) {
            if(activity instanceof BaseActivity && !activity.isFinishing()) {
                ((BaseActivity) activity).notifyFragments(viewType);
            }
        }
        // Fragments are notified before the view type is stored.
        AppSettings.getInstance().setViewType(viewType);
        AppSettings.getInstance().save(getApplicationContext());
    }

    protected void initOptionalModules() {

    }

    protected void initLateModules() {

    }

    /**
     * Returns the navigator that was passed to AppConfigHolder.init on its first call.
     */
    public ScreenNavigator getConfigProvider() {
        return AppConfigHolder.getInstance().getProvider();
    }

    public void onForegroundChanged() {
        Log.d(TAG, "onStateChangeToForeGround() called");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The list must exist before the callbacks are registered, because they add to it.
        activities = new LinkedList<>();
        registerActivityLifecycleCallbacks(activityCallbacks);
        // Runs before the navigator check, which reads through the holder instance this creates.
        AppConfigHolder.init(this, createConfigProvider());

        if (getConfigProvider() == null) {
            throw new NullValueException("Haiza, You need to create the config for app");
        }

        initSettings();
        initOptionalModules();
        initLateModules();
    }
}
