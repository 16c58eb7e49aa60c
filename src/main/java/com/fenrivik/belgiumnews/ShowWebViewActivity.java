package com.fenrivik.belgiumnews;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrivik.belgiumnews.Model.Constanst;

/**
 * Shows the article at the FEED_URL extra in a WebView; links followed in the page stay in it.
 */
public class ShowWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(Constanst.FEED_URL_KEY));
    }
}
