/*
 * Base activity for the app's screens. onCreate runs a fixed sequence of overridable hooks
 * (extras, theme, content check, layout, argument check, view binding, listeners), so subclasses
 * fill in only the steps they need. While started, it listens for connectivity changes. When the
 * network comes back after a loss, it asks each top-level BaseFragment to refresh its children. A
 * shared canStartIntent flag lets startIntentOnce, shareApp, openMarket, sendEmail and shareText
 * launch one activity, then refuse further launches until onResume sets the flag again.
 * BaseFragment reaches the snackbar, keyboard and event helpers through its host activity.
 */
package core.news.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import core.news.AppConfigHolder;
import core.news.NewsApplication;
import core.news.data.config.AppConfig;
import core.news.data.config.TabItem;
import core.news.nav.ScreenNavigator;
import core.news.settings.AppSettings;
import core.news.util.ConnectivityUtil;
import core.news.util.CoreUtils;
import core.news.util.DeviceInfo;

import fb.baomoi.tin19h.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses override the no-op hooks below, and onCreate decides which of them run and in what
 * order.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String logTag = "a";

    /**
     * Set in onCreate from isContentEnabled and records which onCreate path was taken.
     */
    private boolean contentEnabled;

    /**
     * First hook in onCreate, run before extras are read, the theme is applied or super.onCreate
     * is called.
     */
    protected void beforeCreate() {

    }

    /**
     * Runs before super.onCreate so the theme is in place before any view is inflated. A result of
     * 0 or less keeps the theme from the manifest.
     */
    protected void applyTheme() {
        int themeRes = getThemeRes();
        if (themeRes > 0) {
            setTheme(themeRes);
        }
    }

    /**
     * Returning true skips the layout, the argument check and view binding. onSkipSetup runs
     * instead, and onAfterCreate still runs afterwards.
     */
    protected boolean shouldSkipSetup(Bundle savedInstanceState) {
        return false;
    }

    protected void onBeforeLayout() {

    }

    /**
     * Called after setContentView. A negative result stops setup: onInvalidCode runs, and
     * bindViews, setupListeners, onViewsReady, onAfterSetup and onAfterCreate are all skipped.
     * Zero or a positive result lets setup continue.
     */
    @SuppressWarnings("unused")
    protected int checkArguments(Bundle savedInstanceState) {
        return 0;
    }

    /**
     * Default reaction to a negative code: for example, -1 shows a short snackbar whose text ends
     * in -1.
     */
    protected void onInvalidCode(int code) {
        showSnackbar("Invalid!!!" + code);
    }

    protected void bindViews() {

    }

    protected void setupListeners() {

    }

    @SuppressWarnings("unused")
    protected void onSkipSetup(Bundle savedInstanceState) {

    }

    @SuppressWarnings("unused")
    protected void onViewsReady(Bundle savedInstanceState) {

    }

    protected void onAfterCreate() {

    }

    /**
     * Returning false sends onCreate down the fallback path, which sets no layout and runs only
     * onNotSupported.
     */
    protected boolean isContentEnabled(Bundle savedInstanceState) {
        return true;
    }

    @SuppressWarnings("unused")
    protected void onNotSupported(Bundle savedInstanceState) {
        // By default the fallback restarts the app at the splash screen in a fresh task.
        navigateToMain(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        beforeCreate();

        initExtras();

        applyTheme();

        // When content is disabled, the saved state is not passed on to super. onNotSupported then
        // runs (by default it jumps to the splash screen), and onAfterCreate is skipped.
        if (!isContentEnabled(savedInstanceState)) {
            contentEnabled = false;
            super.onCreate(null);

            onNotSupported(savedInstanceState);
            return;
        } else {
            contentEnabled = true;
            super.onCreate(savedInstanceState);

            if (shouldSkipSetup(savedInstanceState)) {
                onSkipSetup(savedInstanceState);
            } else {
                onBeforeLayout();

                // The default of 0 sets no content view, so subclasses that keep it get no views
                // to bind.
                int layout = getLayoutRes();
                if (layout > 0) {
                    setContentView(layout);
                }

                int code = checkArguments(savedInstanceState);
                if (code < 0) {
                    onInvalidCode(code);
                    return;
                }

                bindViews();
                setupListeners();
                onViewsReady(savedInstanceState);
                onAfterSetup();
            }
        }

        // Reached after both the skip path and full setup, but not after onNotSupported or an
        // invalid argument code.
        onAfterCreate();
    }

    public void onAfterSetup() {
        //do nothing
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the one-shot launch guard, so launch helpers work again once the user returns
        // from an activity they started.
        canStartIntent = true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered on every start and removed in onStop, so connectivity changes are only seen
        // while the activity is started.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    protected void initExtras() {

    }

    protected int getLayoutRes() {
        return 0;
    }

    protected int getThemeRes() {
        // The theme comes from the app settings. isThemeEnabled is passed through so that
        // subclasses can opt out.
        return AppSettings.getInstance().getThemeStyle(this, isThemeEnabled());
    }

    protected boolean isThemeEnabled() {
        return true;
    }

    public void hideKeyboard() {
        // The window token comes from the focused view, so nothing happens when no view has focus.
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void setInputMode(int mode) {
        // Guards against a null window before calling setSoftInputMode.
        if (getWindow() != null) {
            getWindow().setSoftInputMode(mode);
        }
    }

    /**
     * One-shot launch guard. The helpers that check it clear it when they start an activity, and
     * onResume sets it again.
     */
    private boolean canStartIntent = true;

    /**
     * Drops repeated calls, such as a double tap: only the first intent is started until the
     * activity resumes.
     */
    public void startIntentOnce(Intent intent) {
        if (!canStartIntent) {
            return;
        }

        canStartIntent = false;
        startActivity(intent);
    }

    public boolean isLaunchAllowed() {
        return canStartIntent;
    }

    public void sendFeedback() {
        // The feedback template is formatted with the device model, the OS version and a fixed
        // string literal. sendEmail then applies the launch guard and handles the case where no
        // mail app exists.
        sendEmail(getString(R.string.text_feedback_to),
                getString(R.string.text_feedback_subject_, getString(R.string.app_name)),
                String.format(getString(R.string.text_feedback_content),
                        DeviceInfo.getDeviceModel(),
                        DeviceInfo.getOsVersion(),
                        "1.2.2"));
    }

    public void showIndefiniteSnackbar(CharSequence msg) {
        showSnackbarWithAction(msg, Snackbar.LENGTH_INDEFINITE, getString(R.string.ok), null);
    }

    public void showSnackbar(CharSequence msg) {
        showSnackbarWithAction(msg, Snackbar.LENGTH_SHORT, null, null);
    }

    public void showSnackbarWithOk(CharSequence msg) {
        showSnackbarWithAction(msg,
                Snackbar.LENGTH_INDEFINITE,
                getString(R.string.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //do nothing
                    }
                });
    }

    // duration: -1 short, 0 long, -2 indefinite
    public void showSnackbarWithAction(CharSequence msg, int duration,
                                       String buttonLabel,
                                       View.OnClickListener listener) {
        // Attaches the snackbar to the activity's content view and returns silently if that view
        // is not present.
        View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootView == null) {
            return;
        }

        Snackbar snackbar = Snackbar.make(rootView,
                msg, duration);
        // Every snackbar gets a black background, whatever the theme.
        snackbar.getView().setBackgroundColor(Color.BLACK);
        // An action is only added for a non-empty label. A null listener is replaced with a no-op,
        // because the Snackbar hides its action button when given a null listener.
        if (buttonLabel != null && buttonLabel.length() > 0) {
            View.OnClickListener actionListener;

            if (listener == null) {
                actionListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //do nothing
                    }
                };
            } else {
                actionListener = listener;
            }

            snackbar.setAction(buttonLabel, actionListener);
        }

        snackbar.show();
    }

    public void showConfirmDialog(CharSequence message, DialogInterface.OnClickListener okListener) {
        // Nothing is shown while the activity is finishing, so no dialog is attached to a closing
        // window. The cancel button has no listener and only dismisses the dialog.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), okListener);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    public void rateApp() {
        openMarket(getPackageName());
    }

    public void shareApp() {
        if (!canStartIntent) {
            return;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.text_share_app_subject, getString(R.string.app_name)));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser opens only if some app handles text/plain. If none does, nothing happens and
        // the launch guard stays armed.
        if (sharingIntent.resolveActivity(getPackageManager()) != null) {
            canStartIntent = false;
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
        }
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void sendToApplication(Object category, Class action) {
        if (getApplication() instanceof NewsApplication) {
            ((NewsApplication) getApplication()).reportEvent(category, action);
        }
    }

    public void openMarket(String pkg) {
        if (!canStartIntent) {
            return;
        }

        // Tries the store app's market: URI first, then the web page. The guard is cleared only
        // when one of them actually resolves and launches; if neither resolves, nothing happens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                + pkg));
        if (intent.resolveActivity(getPackageManager()) != null) {
            canStartIntent = false;
            startActivity(intent);
            return;
        }

        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play" +
                ".google.com/store/apps/details?id=" + pkg));
        if (intent.resolveActivity(getPackageManager()) != null) {
            canStartIntent = false;
            startActivity(intent);
        }
    }

    /**
     * On each connectivity broadcast, a lost connection sets needsRefresh. The next broadcast that
     * finds a connection clears the flag and refreshes fragments once. For example, off, off, on
     * refreshes once, while on, on never refreshes.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityUtil.isConnected(getApplicationContext())) {
                needsRefresh = true;
            } else {
                if (needsRefresh) {
                    needsRefresh = false;
                    refreshFragments();
                }
            }
        }
    };
    /**
     * Set while offline and consumed by the receiver on reconnect.
     */
    private boolean needsRefresh;

    /**
     * Uses the same market-then-web fallback as openMarket but ignores the one-shot launch guard.
     */
    public void openDeveloperPage(String developerName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://search?q=pub:" + developerName));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
            return;
        }

        intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google" + ".com/store/search?q=pub:" + developerName));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void sendEmail(String to, String subject, String content) {
        if (!canStartIntent) {
            return;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        // EXTRA_EMAIL expects a String array, so the single address is wrapped in one. The
        // message/rfc822 type targets mail clients.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        if (sendIntent.resolveActivity(getPackageManager()) != null) {
            canStartIntent = false;
            startActivity(sendIntent);
        } else {
            showSnackbar(getString(R.string.msg_no_activity_found));
        }
    }

    /**
     * Unlike shareApp, this starts the chooser without a resolveActivity check. A null subject
     * leaves both the subject and the title extras unset.
     */
    public void shareText(String subject, String content) {
        if (!canStartIntent) {
            return;
        }

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        if (subject != null) {
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TITLE, subject);
        }

        sharingIntent.putExtra(Intent.EXTRA_TEXT, content);
        canStartIntent = false;
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
    }

    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    public ScreenNavigator getNavigator() {
        // Both accessors read the process-wide AppConfigHolder singleton, so every screen sees the
        // same navigator and config.
        return AppConfigHolder.getInstance().getProvider();
    }

    public AppConfig getAppConfig() {
        return AppConfigHolder.getInstance().getAppConfig();
    }

    /**
     * NEW_TASK together with CLEAR_TASK starts the splash screen as the only activity of a fresh
     * task, which drops the back stack. The transition override applies to this activity.
     */
    public void navigateToMain(Activity activity) {
        ScreenNavigator nav = getNavigator();
        Intent intent = new Intent(activity, nav.getSplashClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void openSearch(String text) {
        Intent intent = new Intent(this, getNavigator().getSearchClass());
        intent.putExtra("vn.ants.support.app.news.intent.data.search_query", text);
        // When a search tab is configured, its provider list goes along as a parcelable list. The
        // raw ArrayList cast requires getProviders to return an ArrayList at runtime.
        TabItem tabItem = getAppConfig().searchTabItem;
        if (tabItem != null) {
            intent.putParcelableArrayListExtra("data_provider_configs",
                    (ArrayList) tabItem.getProviders());
        }
        startIntentOnce(intent);
    }

    public void notifyFragments(int viewType) {
        // Returns early when the requested view type equals the one stored in settings. Otherwise
        // each top-level BaseFragment passes the type on to its content children. Settings are not
        // updated here.
        if (AppSettings.getInstance().getViewType() == viewType) {
            return;
        }

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (CoreUtils.isNotEmpty(fragments)) {
            for (Fragment f : fragments) {
                if (f instanceof BaseFragment) {
                    ((BaseFragment) f).notifyChildFragments(viewType);
                }
            }
        }
    }

    /**
     * Only top-level fragments are visited here. Each BaseFragment then walks its own child
     * fragment manager recursively.
     */
    protected void refreshFragments() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (CoreUtils.isNotEmpty(fragments)) {
            for (Fragment f : fragments) {
                if (f instanceof BaseFragment) {
                    ((BaseFragment) f).refreshChildren();
                }
            }
        }
    }
}
