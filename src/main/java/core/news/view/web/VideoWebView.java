package core.news.view.web;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web video row's view: loads its player page once per URL, leaves fullscreen on back and
 * pauses or resumes the page with the screen.
 */
public class VideoWebView extends VideoPlayerWebView {
    private String url;

    public VideoWebView(Context context) {
        super(context);
    }

    public VideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The same URL again loads nothing.
     */
    public void setUrl(String url) {
        if (url == null || url.equals(this.url)) {
            return;
        }
        this.url = url;
        loadUrl(url);
    }

    /**
     * True only when the back press was used to leave fullscreen.
     */
    public boolean handleBackPress() {
        return exitFullscreen();
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }

    @Override
    public void destroy() {
        exitFullscreen();
        url = null;
        super.destroy();
    }
}
