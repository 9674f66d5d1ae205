/*
 * Shows the page at the privacy_url string in a WebView, keeping a progress bar visible until the
 * first page finishes loading. The OK button dismisses the screen, and the WebView is destroyed
 * when the view is torn down.
 */
package core.news.screen.dialog;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import core.news.ui.BaseFragment;

import fb.baomoi.tin19h.R;

public class PrivacyDialog extends BaseFragment {

  private WebView webView;

  @Override
  public void onDestroyView() {
      super.onDestroyView();
      releaseWebView();
  }

  @Override
  public int getLayoutId() {
    return R.layout.news_dialog_fragment_privacy;
  }

  @Override
  protected void findViews() {
    final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
    progressBar.setVisibility(View.VISIBLE);
    final String url = getString(R.string.privacy_url);
    webView = (WebView) findViewById(R.id.wv_content);
    // The bar is captured as a final local, so only this client hides it. A page that never
    // finishes leaves it showing.
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
        super.onPageFinished(view, url);
      }
    });

    webView.loadUrl(url);
  }

  @Override
  protected void setListeners() {
    findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  /**
   * Called from onDestroyView so the WebView goes away with its view. Any exception from destroy
   * is ignored so teardown still completes.
   */
  private void releaseWebView() {
      try {
          if (webView != null) {
              webView.destroy();
          }
      } catch (Exception ex) {

      }
  }
}
