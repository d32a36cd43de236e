/*
 * Shows a fixed privacy policy web page in a WebView under a toolbar titled with the privacy
 * policy string, hiding the progress bar once a page finishes loading. Links followed inside the
 * page load in the same WebView, and the toolbar's up button closes the screen.
 */
package com.app.ultra.hd.image.downloader.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.ultra.hd.image.downloader.R;

public class WebViewActivity extends AppCompatActivity {
    /**
     * Address of the only page this screen opens; it is loaded at the end of onCreate.
     */
    private String privacyPolicyUrl = "https://privacy.example/image_finder_privacy_policy.html";
    private WebView webView;
    private ProgressBar progressBar;
    private String headerString;
    private Toolbar mToolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // The toolbar title comes from a string resource, not from the loaded page.
        headerString = this.getString(R.string.privacy_policy);

        // initializing the web view layout
        webView = findViewById(R.id.webView);

        // initializing the progress bar
        progressBar = findViewById(R.id.progressBar);
        mToolbar = findViewById(R.id.toolbar);
       setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(headerString);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled so pages that build their content with scripts
        // can render.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        // Lets a page loaded over https pull in resources over plain http.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // setting the web view client
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // once the webpage is loaded progress bar will be gone
                progressBar.setVisibility(View.GONE);
            }
        });

        // loading the URL
        webView.loadUrl(privacyPolicyUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen; other items fall through to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
