package core.news.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView for embedded (iframe) video players. When the page asks for HTML5 fullscreen, the
 * player's custom view is laid over the whole window and the listener is told; leaving
 * fullscreen removes it again.
 */
public class VideoPlayerWebView extends WebView {

    public interface OnToggleFullscreenListener {
        void onFullscreenShown();

        void onFullscreenHidden();
    }

    private OnToggleFullscreenListener fullscreenListener;
    private FullscreenChromeClient chromeClient;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public VideoPlayerWebView(Context context) {
        super(context);
        init();
    }

    public VideoPlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoPlayerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        // Links the player opens stay inside this view.
        setWebViewClient(new WebViewClient());
        chromeClient = new FullscreenChromeClient();
        setWebChromeClient(chromeClient);
    }

    public void setOnToggleFullscreenListener(OnToggleFullscreenListener listener) {
        this.fullscreenListener = listener;
    }

    /**
     * Returns true when the player was in fullscreen and has left it.
     */
    public boolean exitFullscreen() {
        if (customView == null) {
            return false;
        }
        chromeClient.onHideCustomView();
        return true;
    }

    private class FullscreenChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one fullscreen view at a time.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            // The window's root view holds the player above everything else.
            View root = getRootView();
            if (root instanceof ViewGroup && root != VideoPlayerWebView.this) {
                ((ViewGroup) root).addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreenShown();
            }
        }

        @Override
        public void onHideCustomView() {
            if (customView == null) {
                return;
            }
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            customView = null;
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreenHidden();
            }
        }
    }
}
