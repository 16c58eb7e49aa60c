/*
 * Only the url, title, user agent and content-access extras are read; the library's own activity
 * also shows a progress bar and a menu, which this stub leaves out.
 */
package com.thefinestartist.finestwebview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Stand-in for the FinestWebView library's activity (not served here): a toolbar with the given
 * title over a WebView that loads the given URL with the given user agent. Its view is built in code.
 */
public class FinestWebViewActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(FinestWebView.EXTRA_URL);
        String title = getIntent().getStringExtra(FinestWebView.EXTRA_TITLE);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        layout.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title != null ? title : url);

        WebSettings webSettings = webView.getSettings();
        String userAgent = getIntent().getStringExtra(FinestWebView.EXTRA_USER_AGENT);
        if (userAgent != null) {
            webSettings.setUserAgentString(userAgent);
        }
        if (getIntent().hasExtra(FinestWebView.EXTRA_ALLOW_CONTENT_ACCESS)) {
            webSettings.setAllowContentAccess(getIntent().getBooleanExtra(FinestWebView.EXTRA_ALLOW_CONTENT_ACCESS, true));
        }
        // Links followed inside the page stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
