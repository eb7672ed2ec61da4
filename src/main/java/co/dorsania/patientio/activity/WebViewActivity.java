/*
 * Loads either a raw HTML string or a URL into a full-screen WebView with JavaScript on, choosing
 * by which extras the intent carries; HTML takes precedence over any URL.
 */
package co.dorsania.patientio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.dorsania.patientio.util.ArgUtils;

/**
 * Shows a web page, or a piece of HTML such as a video player, inside the app.
 */
public class WebViewActivity extends BaseActivity {

    /**
     * altUrl is used only when the url extra is absent.
     */
    public static Intent generateIntent(Context context, String url, String title, String altUrl) {
        Intent intent = generateIntent(context, url, title);
        ArgUtils.addAltUrl(intent, altUrl);
        return intent;
    }

    public static Intent generateIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        ArgUtils.addUrl(intent, url);
        ArgUtils.addTitle(intent, title);
        return intent;
    }

    /**
     * Sets no title, so the screen's title shows as empty.
     */
    public static Intent generateIntent(Context context, String html) {
        Intent intent = new Intent(context, WebViewActivity.class);
        ArgUtils.addHTML(intent, html);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(ArgUtils.getTitle(getIntent()).or(""));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link clicks loading inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        if (ArgUtils.getHTML(getIntent()).isPresent()) {
            webView.loadDataWithBaseURL(null, ArgUtils.getHTML(getIntent()).get(), "text/html", "UTF-8", null);
        } else {
            // Falls back in order url, then altUrl, then about:blank; for example, an intent with
            // only altUrl loads altUrl.
            webView.loadUrl(ArgUtils.getUrl(getIntent()).or(ArgUtils.getAltUrl(getIntent()).or("about:blank")));
        }
    }

    @Override
    public boolean shouldBeLoggedIn() {
        return false;
    }
}
