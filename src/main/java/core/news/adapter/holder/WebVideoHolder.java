/*
 * Plays video inside a VideoWebView. The web view's fullscreen callbacks go through setFullscreen,
 * which calls applyFullscreen with no view, so no container is kept. setSource loads a link only
 * when it differs, ignoring case, from the last one loaded, so binding the same item again does
 * not reload the page. pause, resume and release are forwarded to the web view.
 */
package core.news.adapter.holder;

import android.view.View;

import core.news.view.web.VideoPlayerWebView;
import core.news.view.web.VideoWebView;

import fb.baomoi.tin19h.R;

public class WebVideoHolder extends BaseVideoHolder {

    private VideoWebView webView;

    /**
     * The last link passed to the web view, compared ignoring case in setSource.
     */
    String                         currentUrl    = null;
    VideoPlayerWebView.OnToggleFullscreenListener videoListener = new VideoPlayerWebView.OnToggleFullscreenListener() {
        @Override
        public void onFullscreenShown() {
            setFullscreen(true);
        }

        @Override
        public void onFullscreenHidden() {
            setFullscreen(false);
        }
    };

    public WebVideoHolder(View view) {
        super(view);
        // Handed over here, not in initViews: videoListener is only set once super() returns.
        if (webView != null) {
            webView.setOnToggleFullscreenListener(videoListener);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView = findView(R.id.video_web_view);
    }

    @Override
    public void setSource(String link) {

        if (webView == null) {
            return;
        }
        // A null link destroys the web view and loads nothing.
        if (link == null) {
            webView.destroy();
        }

        if (link != null && !link.equalsIgnoreCase(currentUrl)) {
            currentUrl = link;
            webView.setUrl(link);
        }
    }

    /**
     * Only delegates, so the base class clears the container and updates the flag.
     */
    @Override
    protected void setFullscreen(boolean fullscreen) {
        super.setFullscreen(fullscreen);
    }

    @Override
    public boolean handleBackPress() {
        // With no web view, reports the back press as not handled.
        return webView != null && webView.handleBackPress();
    }

    @Override
    public void release() {
        if (webView != null)
            webView.destroy();
    }

    @Override
    public void resume() {
        if (webView != null) {
            webView.resume();
        }
    }

    @Override
    public void pause() {
        if (webView != null) {
            webView.pause();
        }
    }
}
