/*
 * Displays the page at a URL passed in the intent inside an in-app web view, titled from the
 * intent, with an up button that closes it.
 */
package com.selmeza.sinaga2.Wv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selmeza.sinaga2.R;

/**
 * Shows the page of a link or notification: the extra "judul" on the toolbar, the extra "url" in
 * the web view.
 */
public class WvActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wv);

        Toolbar toolbar = findViewById(R.id.toolbarWv);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        setTitle(getIntent().getStringExtra("judul"));

        WebView webView = findViewById(R.id.webViewWv);
        // JavaScript is switched on for every page loaded in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity, returning to the list or notification that opened it.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
