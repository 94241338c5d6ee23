/*
 * Shows a web page in a WebView, using the URL passed in the "web_url" extra, and closes
 * immediately if that extra is missing. Pages load only when AppUtils reports a network; otherwise
 * a settings dialog is shown. A progress bar is shown while each page loads. Back moves through
 * the page history before leaving the screen, and a result for request code 212 reloads the page
 * after a delay.
 */
package com.welralio.tattoodesigns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.R;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.AppUtils;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.adsettings.Logger;
import com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.dialogs.DialogHelper;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String url, logTag;
    public Handler handler;

    public WebViewActivity() {
        this.logTag = this.getClass().getSimpleName();
        // Created when the activity is constructed, so its callbacks run on the thread that
        // created it.
        this.handler = new Handler();
    }

    @Override
    @SuppressLint(value={"SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_web_url);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().hide();
        }
        // Without the "web_url" extra there is nothing to load, so the screen closes before any
        // views are set up.
        if (this.getIntent() == null || this.getIntent().getExtras() == null || !this.getIntent().getExtras().containsKey("web_url")) {
            this.finish();
            return;
        }
        this.url = this.getIntent().getExtras().getString("web_url");
        this.progressBar = this.findViewById(R.id.progressBar);
        this.webView = this.findViewById(R.id.webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient( new ProgressWebClient());
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // With no connection the page is never loaded, and the dialog from DialogHelper is shown
        // instead.
        if (AppUtils.isNetworkAvailable((Context) this.getActivity())) {
            this.webView.loadUrl(this.url);
        } else {
            new DialogHelper().showSettingsDialog(this.getActivity(), this.getString(R.string.connection_title), this.getString(R.string.connection_not_available), true);
        }
    }

    /**
     * Steps back through the WebView's history; the activity closes only when there is no earlier
     * page.
     */
    public void onBackPressed() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (this.webView != null) {
            try {
                this.webView.removeAllViews();
                this.webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any pending reload is removed before a new one is posted, so several results in a row
        // lead to one reload one second after the last.
        if (requestCode == 212) {
            this.handler.removeCallbacks(this.reloadRunnable);
            this.handler.postDelayed(this.reloadRunnable, 1000);
        }
    }

    /**
     * Reloads the original URL from the intent, not the page currently shown.
     */
    Runnable reloadRunnable = new Runnable() {
        public void run() {
            WebViewActivity.this.handler.removeCallbacks(this);
            WebViewActivity.this.webView.loadUrl(WebViewActivity.this.url);
        }
    };

    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Shows the progress bar when a page starts loading and hides it when the page finishes.
     */
    private class ProgressWebClient extends WebViewClient {
        private ProgressWebClient() {

        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebViewActivity.this.progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            WebViewActivity.this.progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            Logger.logDebug(WebViewActivity.this.logTag, "onPageFinished url:" + url);
        }
    }
}
