package com.alvatro.launcher.activity;

import android.os.Bundle;
import android.webkit.WebViewClient;

import com.alvatro.launcher.R;
import com.alvatro.launcher.activity.fragment.TopFragment;
import com.alvatro.launcher.activity.ui.CustomWebView;

/**
 * In-app web page (AppUtil.toWeb): TopFragment with the title over a CustomWebView with the url.
 */
public class WebActivity extends BaseActivity {
    public static final String URL = "url";
    public static final String TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        TopFragment topFragment = (TopFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_top);
        topFragment.setTtitle(getIntent().getStringExtra(TITLE));
        CustomWebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}
