/*
 * Hosts the booking site in a WebView with JavaScript on and the database bridge attached, and
 * loads the base URL from resources only when a network is connected. The chrome client drives a
 * progress bar, and the page client hides that bar and the pull-to-refresh spinner when a page
 * finishes. The offline panel appears when there is no network at start or on retry, or when the
 * main page fails, and only a successful loadSite hides it. Back first walks the WebView history,
 * then needs two presses within EXIT_INTERVAL_MS to exit.
 */
package ir.cyrirex.app;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MainActivity extends Activity {

    private static final long EXIT_INTERVAL_MS = 2000;

    private WebView webView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar progressBar;
    private View noInternetLayout;
    /**
     * Set by a back press when there is no history, and cleared by a delayed task EXIT_INTERVAL_MS
     * later; a press while it is true finishes the activity.
     */
    private boolean exitPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.mainWebView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        progressBar = findViewById(R.id.webViewProgressBar);
        noInternetLayout = findViewById(R.id.noInternetLayout);

        webView.getSettings().setJavaScriptEnabled(true);
        // The interface is added before loadSite runs, because a WebView exposes it only to pages
        // loaded after the call; each activity creation opens its own helper.
        webView.addJavascriptInterface(new CyrirexBridge(new CyrirexDbHelper(this)), "CyrirexBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            // Called for errors of the main page only, not of its images or scripts.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // A pull reloads the current page, not the base URL, and skips the connectivity check.
        swipeRefreshLayout.setOnRefreshListener(webView::reload);
        findViewById(R.id.btnRetry).setOnClickListener(v -> loadSite());
        loadSite();
    }

    private void loadSite() {
        if (isOnline()) {
            noInternetLayout.setVisibility(View.GONE);
            webView.loadUrl(getString(R.string.app_base_url));
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (exitPending) {
            finish();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.exit_prompt, Toast.LENGTH_SHORT).show();
            new Handler(Looper.getMainLooper()).postDelayed(() -> exitPending = false, EXIT_INTERVAL_MS);
        }
    }
}
