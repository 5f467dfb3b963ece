/*
 * Loads the URL from the intent into a WebView with JavaScript and DOM storage on, under a header
 * showing the title extra. Back, from the key or the header, walks the page history first and
 * closes the activity only when none is left.
 */
package cn.zendatec.a.webviewloadplugin;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.zendatec.a.R;

import org.apache.cordova.LOG;

/**
 * A page in the system WebView (agreements, privacy policy) under a title bar with the given
 * title. Extras: "webUrl", "webTitle".
 */
public class SystemWebViewActivity extends Activity {
    private static final String TAG = "Test SystemWebViewActivity";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_webview);
        ((TextView) findViewById(R.id.txt_head)).setText(getIntent().getStringExtra("webTitle"));
        // Routes through onBackPressed so the header follows the same history-first rule.
        findViewById(R.id.ll_back).setOnClickListener(v -> onBackPressed());

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 链接在本页面内打开
        webView.setWebViewClient(new WebViewClient());
        String webUrl = getIntent().getStringExtra("webUrl");
        LOG.d(TAG, "load " + webUrl);
        webView.loadUrl(webUrl);
    }

    @Override
    public void onBackPressed() {
        // canGoBack is false on the first page, so only then does the activity finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
