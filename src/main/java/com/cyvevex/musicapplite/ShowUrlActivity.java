/*
 * Shows a web page under the toolbar, taking its title from the starting intent's KEY_HEADER extra
 * and its address from the KEY_SHOW_URL extra.
 */
package com.cyvevex.musicapplite;

import android.os.Bundle;
import android.webkit.WebView;

import com.instadownload.musicfree.R;

/**
 * A web page under the toolbar: the title is the "KEY_HEADER" extra, the page "KEY_SHOW_URL".
 */
public class ShowUrlActivity extends DBFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_url);
        setupToolbar();
        setActionBarTitle(getIntent().getStringExtra("KEY_HEADER"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("KEY_SHOW_URL"));
    }
}
