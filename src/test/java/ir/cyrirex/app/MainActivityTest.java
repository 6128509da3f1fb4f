/*
 * Drives MainActivity under Robolectric and checks its WebView wiring, pull-to-refresh, offline
 * panel and back handling through shadows rather than a real browser. The tests fire page events
 * by calling the registered WebViewClient and WebChromeClient directly. When a test needs a
 * network state, it sets it on the shadow ConnectivityManager before the activity starts. The main
 * looper is advanced by hand so that delayed tasks, such as the reset of the exit prompt, get to
 * run.
 */
package ir.cyrirex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start() {
        // setup() runs create, start and resume, so onCreate has already called loadSite by the
        // time this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected Wi-Fi NetworkInfo; offline is no active network at all, which
        // isOnline treats as not connected.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void loadsBookingSiteWithProgress() {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.mainWebView);
        ShadowWebView web = shadowOf(webView);
        View progress = activity.findViewById(R.id.webViewProgressBar);

        assertEquals(activity.getString(R.string.app_base_url), web.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // MainActivity keeps the default URL handling, so links on the site load inside the
        // WebView instead of leaving the app.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost:8080/salons"));

        web.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // onPageFinished hides the bar even though progress never reached 100.
        web.getWebViewClient().onPageFinished(webView, web.getLastLoadedUrl());
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void pullReloadsAndSpinnerStopsWhenPageFinished() throws Exception {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.mainWebView);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeRefreshLayout);

        // A pull shows the spinner and, once it has settled, calls the listener: Robolectric
        // runs no view animation to its end, so the test calls it as the pull does.
        swipe.setRefreshing(true);
        // mListener is the layout's private field that holds the listener set in onCreate; reading
        // it by reflection reaches webView::reload.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost:8080/");
        // The shadow's reload fires no page events, so the spinner stops only because this
        // onPageFinished call clears it.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void offlinePanelStaysUntilRetrySucceeds() {
        setOnline(false);
        MainActivity activity = start();
        View panel = activity.findViewById(R.id.noInternetLayout);
        View retry = activity.findViewById(R.id.btnRetry);
        WebView webView = activity.findViewById(R.id.mainWebView);

        assertEquals(View.VISIBLE, panel.getVisibility());
        retry.performClick();
        // With the network still down, retry keeps the panel and loads nothing.
        assertEquals(View.VISIBLE, panel.getVisibility());

        setOnline(true);
        retry.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(activity.getString(R.string.app_base_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void mainPageErrorShowsOfflinePanel() {
        MainActivity activity = start();
        WebView webView = activity.findViewById(R.id.mainWebView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertEquals(View.GONE, activity.findViewById(R.id.noInternetLayout).getVisibility());
        // The panel appears even though the network check passed at start, because onReceivedError
        // does not consult isOnline.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", "http://localhost:8080/");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noInternetLayout).getVisibility());
    }

    @Test
    public void backGoesBackInHistoryThenAsksBeforeExit() {
        MainActivity activity = start();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.mainWebView));

        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        // A back press with history neither finishes the activity nor arms the exit prompt.
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_prompt), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterThePromptExpiresAsksAgain() {
        MainActivity activity = start();

        activity.onBackPressed();
        // Three seconds passes the 2000 ms window, so the delayed task has cleared exitPending and
        // the next press only shows the prompt again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
    }
}
