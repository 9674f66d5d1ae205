/*
 * Shows a loading screen while an AsyncTask initializes AdInjector, clears the DccStore and calls
 * loadContent in the background. The integer result is handled on the UI thread by
 * handleResultCode. A result of 1 opens the main activity and finishes this one, while -1 and -2
 * show a status message with a retry button that starts a fresh task. The task is cancelled on
 * destroy and on the Home key, and back presses are ignored.
 */
package core.news.screen.splash;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.news.apps.AdInjector;
import core.news.database.DccStore;
import core.news.database.NewsDbManager;
import core.news.screen.BaseActivity;

import fb.baomoi.tin19h.R;

public class SplashActivity extends BaseActivity {
    static final String TAG = "a";
    private ProgressBar progressBar;
    private TextView statusView;
    private TextView versionView;
    private ImageButton retryButton;
    /**
     * Holds the latest task only; a retry replaces the reference with a new task.
     */
    private AsyncTask<Void, Void, Integer> loadTask;

    private void cancelLoadTask() {
        if (loadTask != null && !loadTask.isCancelled()) {
            // With cancel(true) the worker thread may be interrupted, and AsyncTask then skips
            // onPostExecute, so handleResultCode does not run for a cancelled task.
            loadTask.cancel(true);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void startLoadTask() {
        loadTask = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                // Runs on the AsyncTask worker thread, so AdInjector init and store clearing stay
                // off the UI thread.
                AdInjector.getInstance().init(getApplicationContext());
                prepareCache();
                return loadContent();
            }

            @Override
            protected void onPostExecute(Integer result) {
                onLoadResult(result);
            }

            protected void onLoadResult(final Integer result) {
                // The result is handled before the progress bar is hidden; after a success,
                // navigateToMain has already finished the activity.
                handleResultCode(result);
                hideProgress();
            }
        };
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    // Three days before now
    protected long getCacheExpiryTime() {
        // 3 days times 86,400,000 ms per day gives the 259,200,000 ms subtracted.
        return System.currentTimeMillis() - 259200000L;
    }

    protected void prepareCache() {
        DccStore store = NewsDbManager.getInstance().getDccStore();
        if (store != null) {
            store.clearAll();
        }
    }

    protected boolean isNetworkErrorSilent() {
        return false;
    }

    protected void navigateToMain() {
        Class clazz = getNavigator().getMainClass();
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
        // Finishing means back from the main screen does not return to the splash.
        finish();
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    protected void showStatus(CharSequence message) {
        if (statusView != null) {
            statusView.setText(message);
            statusView.setVisibility(View.VISIBLE);
        }
        if (retryButton != null) {
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    // 1: success, -1: unknown error, -2: network error
    protected boolean handleResultCode(int result) {
        // Codes outside 1, -1 and -2 return false with no status shown, leaving only the hidden
        // progress bar.
        int message;

        switch (result) {

            case 1:
                navigateToMain();
                break;
            case -1:
                message = R.string.msg_err_unknown;
                showStatus(getString(message));
                break;
            case -2:
                // A silent network error returns false and shows neither the message nor the retry
                // button.
                if (isNetworkErrorSilent()) {
                    return false;
                }

                message = R.string.msg_err_network;
                showStatus(getString(message));
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    protected boolean isContentEnabled(Bundle savedInstanceState) {
        return true;
    }

    protected int loadContent() {
        // As shown, every load reports -1, so handleResultCode shows the unknown error message
        // with the retry button.
        return -1;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.news_activity_splash;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLoadTask();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            cancelLoadTask();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onBeforeLayout() {
        super.onBeforeLayout();
        // Disables the enter animation for this activity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        statusView = (TextView) findViewById(R.id.tv_status);
        retryButton = (ImageButton) findViewById(R.id.ib_retry);
        versionView = (TextView) findViewById(R.id.tv_version);
        if (versionView != null) {
            versionView.setText(getString(R.string.version_, "1.2.2"));
        }
    }

    @Override
    protected void setupListeners() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the status text and the button before restarting means showStatus can
                // reveal them again if the new attempt fails.
                statusView.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
                startLoadTask();
            }
        });
    }

    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        long expiryTime = getCacheExpiryTime();
        startLoadTask();
    }

    @Override
    protected int getThemeRes() {
        return R.style.NewsAppSplash;
    }
}
