/*
 * Robolectric tests that drive MainActivity end to end. Each test starts through launch(), which
 * builds the activity from the launcher intent, optionally with extra_target_path. The tests then
 * feed events to the WebView's own client objects, listeners and system-service shadows, and check
 * the views, loaded URLs, started intents, toasts and notifications that result. launch() replaces
 * controller, activity and webView every time, so a test that launches twice checks only the
 * newest activity.
 */
package in.talranix.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import web.AppJavascriptInterface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected page URLs are built from this host: BASE, then a student path, then the client=apk
     * query that the activity adds.
     */
    private static final String BASE = "https://studyportal.example";

    /**
     * All three fields are overwritten by each launch call and are read by the helpers below.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    /** Starts MainActivity from the launcher's intent, with an optional target path. */
    private void launch(String targetPath) {
        // The launcher intent gives the activity the same action and category it gets from a tap
        // on the app icon.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        if (targetPath != null) {
            intent.putExtra("extra_target_path", targetPath);
        }
        // setup() runs create, start, post-create, resume and visible, so the channel, permission
        // request and first loadUrl have all happened when launch returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webView);
    }

    private String loadedUrl() {
        // The shadow keeps the URL of the latest loadUrl call, so page callbacks and selection
        // changes that don't load anything leave it as it was.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private BottomNavigationView bottomNav() {
        return activity.findViewById(R.id.bottomNav);
    }

    private static void runAnimations() {
        // The main looper is paused under Robolectric, so advancing its clock one second lets
        // posted fades and delayed runnables finish before visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Minimal request: AppWebViewClient reads only getUrl and isForMainFrame, and the other
     * methods just satisfy the interface.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startOpensTheLoginPageBehindTheLoader() {
        launch(null);

        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The same channel id is checked later on a posted notification.
        assertNotNull(manager.getNotificationChannel("talranix_alerts"));
        // The permission is requested but not granted here, which the notification test relies on.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The marker cookie is set for the portal host before the first page loads.
        assertTrue(CookieManager.getInstance().getCookie(BASE).contains("talranix_apk_client=1"));
        assertTrue(webView.getSettings().getUserAgentString()
                .endsWith(" TalraNixAndroidAPK/4.4.0 (StudentOnly)"));
        assertTrue(shadowOf(webView).getJavascriptInterface("TalraNixApp")
                instanceof AppJavascriptInterface);
        // With no target path the start page is the login URL, sent with the client header.
        assertEquals(BuildConfig.LOGIN_URL, loadedUrl());
        assertEquals("android-student-apk",
                shadowOf(webView).getLastAdditionalHttpHeaders().get("X-TalraNix-Client"));
        // On the login page the bottom bar stays hidden, and the loader covers the page until the
        // first onPageFinished.
        assertEquals(View.GONE, visibility(R.id.bottomNav));
        assertEquals(View.VISIBLE, visibility(R.id.initialLoaderOverlay));
    }

    @Test
    public void targetPathOpensOnlyStudentPages() {
        launch("/student/reports");
        // A path without a query gets "?client=apk", and /student/reports selects the reports tab.
        assertEquals(BASE + "/student/reports?client=apk", loadedUrl());
        assertEquals(R.id.nav_reports, bottomNav().getSelectedItemId());

        // newIntent delivers the extra to the running activity instead of creating a new one.
        controller.newIntent(new Intent().putExtra("extra_target_path", "/student/x?id=3"));
        // An existing query is extended with "&": "/student/x?id=3" becomes
        // "/student/x?id=3&client=apk".
        assertEquals(BASE + "/student/x?id=3&client=apk", loadedUrl());
        controller.newIntent(new Intent().putExtra("extra_target_path", "https://evil.example/"));
        // A full URL for another host is ignored, so the last loaded URL is still the previous
        // page.
        assertEquals(BASE + "/student/x?id=3&client=apk", loadedUrl());

        launch("/admin/users");
        // A path outside /student falls back to the login URL instead of being loaded.
        assertEquals(BuildConfig.LOGIN_URL, loadedUrl());
    }

    @Test
    public void bottomNavigationLoadsSectionsAndFollowsTheUrl() {
        launch("/student/dashboard");
        assertEquals(View.VISIBLE, visibility(R.id.bottomNav));

        // Setting the item from code fires the selection listener, which loads the tests section
        // at /student/test-series.
        bottomNav().setSelectedItemId(R.id.nav_tests);
        assertEquals(BASE + "/student/test-series?client=apk", loadedUrl());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, BASE + "/student/error-analysis");
        // The error-analysis page also selects the reports tab.
        assertEquals(R.id.nav_reports, bottomNav().getSelectedItemId());
        // The tab follows the URL without loading anything again, so the last loaded URL is still
        // the tests page.
        assertEquals(BASE + "/student/test-series?client=apk", loadedUrl());
    }

    @Test
    public void browsingKeepsTrustedPagesAndReportsLoadState() {
        launch(null);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // This clears intents started during launch, so getNextStartedActivity sees only the ones
        // from the calls below.
        shadowOf(activity).clearNextStartedActivities();

        // False lets the WebView load the student page itself; true for the mentor path blocks it
        // and starts no activity.
        assertFalse(client.shouldOverrideUrlLoading(webView, request(BASE + "/student/syllabus", true)));
        assertTrue(client.shouldOverrideUrlLoading(webView, request(BASE + "/mentor/dashboard", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Another host is blocked in the WebView and sent out as an ACTION_VIEW intent carrying
        // the same URL.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://other.example/a", true)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://other.example/a", view.getDataString());

        client.onPageStarted(webView, BASE + "/student/dashboard", null);
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
        client.onPageFinished(webView, BASE + "/student/dashboard");
        // The loader's fade runs on the looper, so it is only GONE after the clock advances.
        runAnimations();
        assertEquals(View.GONE, visibility(R.id.progressBar));
        assertEquals(View.GONE, visibility(R.id.initialLoaderOverlay));
        assertEquals(View.VISIBLE, visibility(R.id.bottomNav));

        // A failed subresource leaves the offline overlay hidden; only a main-frame failure shows
        // it. The error itself is passed as null because the client never reads it.
        client.onReceivedError(webView, request(BASE + "/logo.png", false), null);
        assertEquals(View.GONE, visibility(R.id.offlineOverlay));
        client.onReceivedError(webView, request(BASE + "/student/dashboard", true), null);
        assertEquals(View.VISIBLE, visibility(R.id.offlineOverlay));
    }

    @Test
    public void progressAndFileUploadReachThePage() {
        launch(null);
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        // At 40 the bar shows; at 100 it hides.
        client.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, visibility(R.id.progressBar));
        client.onProgressChanged(webView, 100);
        assertEquals(View.GONE, visibility(R.id.progressBar));

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"*/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            // The client starts whatever createIntent returns, so the test can check for exactly
            // this intent.
            public Intent createIntent() { return pick; }
        };
        // The one-element array lets the lambda store what it receives, since a captured local
        // must be effectively final.
        Uri[][] received = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> received[0] = value;

        assertTrue(client.onShowFileChooser(webView, callback, params));
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        // A RESULT_OK with a data Uri reaches the page's callback as a one-element array holding
        // that Uri.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://files/notes.pdf")));
        assertEquals("content://files/notes.pdf", received[0][0].toString());

        // Preset to a non-null empty array so the null check below shows that a null was really
        // delivered on cancel.
        received[0] = new Uri[0];
        client.onShowFileChooser(webView, callback, params);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }

    @Test
    public void downloadsAreQueuedOnlyFromTheTrustedHostOverHttps() {
        launch(null);
        DownloadManager manager = activity.getSystemService(DownloadManager.class);

        DownloadListener listener = shadowOf(webView).getDownloadListener();
        // Plain http from the portal host, and a host that only ends in the same letters, both
        // queue nothing.
        listener.onDownloadStart("http://studyportal.example/a.pdf", "UA", null, "application/pdf", 10);
        listener.onDownloadStart("https://evilstudyportal.example/a.pdf", "UA", null, "application/pdf", 10);
        assertEquals(0, shadowOf(manager).getRequestCount());

        // The filename from Content-Disposition goes into the toast, and the request carries the
        // marker cookie and client header.
        listener.onDownloadStart(BASE + "/files/notes.pdf", "UA", "attachment; filename=notes.pdf",
                "application/pdf", 10);
        assertEquals(1, shadowOf(manager).getRequestCount());
        String headers = shadowOf(shadowOf(manager).getRequest(0)).getRequestHeaders().toString();
        assertTrue(headers.contains("talranix_apk_client=1"));
        assertTrue(headers.contains("android-student-apk"));
        assertEquals("Downloading notes.pdf...", ShadowToast.getTextOfLatestToast());

        // A subdomain of the portal host over https is accepted, so the count rises to 2.
        listener.onDownloadStart("https://cdn.studyportal.example/b.pdf", "UA", null, "application/pdf", 10);
        assertEquals(2, shadowOf(manager).getRequestCount());
    }

    @Test
    public void refreshReloadsOnlineAndShowsTheOverlayOffline() throws Exception {
        launch("/student/dashboard");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout has no getter for its listener, so the private field is read through
        // reflection.
        Field listenerField = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listenerField.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener listener =
                (SwipeRefreshLayout.OnRefreshListener) listenerField.get(refresh);

        listener.onRefresh();
        // While online, a refresh reloads the WebView exactly once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the activity treats the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Refreshing is set first, so the next check shows that the offline path turns it off.
        refresh.setRefreshing(true);
        listener.onRefresh();
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, visibility(R.id.offlineOverlay));
        activity.findViewById(R.id.retryButton).performClick();
        assertEquals("Still offline. Please check your internet.", ShadowToast.getTextOfLatestToast());
        // Retry while still offline shows a toast and does not reload, so the count stays at 1.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        webView.scrollTo(0, 50);
        // Once scrolled, the child reports it can scroll up, so a pull scrolls the page instead of
        // refreshing.
        assertTrue(refresh.canChildScrollUp());
        activity.updateUiForUrl(BASE + "/student/test?attempt_ref=9");
        // On a test page with attempt_ref, pull-to-refresh is turned off so an attempt can't be
        // reloaded.
        assertFalse(refresh.isEnabled());
    }

    @Test
    public void backAsksDuringATimedTestAndExitsOnTheSecondPress() {
        launch("/student/test?attempt_ref=7");
        // During a timed test, back opens a confirmation dialog and leaves the activity running.
        activity.onBackPressed();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());

        launch("/student/dashboard");
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        // With history present, back goes back in the WebView instead of leaving.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // With no history, the first press only warns and the second press within the window
        // finishes the activity.
        activity.onBackPressed();
        assertEquals("Press back again to exit STUDY PORTAL", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageNotificationOpensTheGivenStudentPath() {
        launch(null);
        AppJavascriptInterface page =
                (AppJavascriptInterface) shadowOf(webView).getJavascriptInterface("TalraNixApp");
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        page.showNotification("Test", "Body", "/student/reports");
        // Permission is not granted yet, so nothing is posted.
        assertEquals(0, shadowOf(manager).size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        page.showNotification("Result out", "You scored 92", "/student/reports");
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Result out", posted.extras.getString(Notification.EXTRA_TITLE));
        // The body is carried as big text, so it is read from EXTRA_BIG_TEXT.
        assertEquals("You scored 92", posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("talranix_alerts", posted.getChannelId());
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // A tap reopens the app through the same extra_target_path extra that launch uses.
        assertEquals("/student/reports", shadowOf(posted.contentIntent).getSavedIntent()
                .getStringExtra("extra_target_path"));

        // Clearing first makes index 0 the new notification.
        manager.cancelAll();
        // A blank title becomes "STUDY PORTAL", and a target outside the portal becomes
        // /student/notifications.
        page.showNotification("  ", "Body", "https://evil.example/");
        posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("STUDY PORTAL", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("/student/notifications", shadowOf(posted.contentIntent).getSavedIntent()
                .getStringExtra("extra_target_path"));
    }

    @Test
    public void recreationRestoresHistoryWithoutTheLoader() {
        launch("/student/syllabus");
        // An entry in history gives the saved state something to restore.
        shadowOf(webView).pushEntryToHistory(loadedUrl());
        // recreate() saves instance state and builds a new activity, so the view must be looked up
        // again.
        activity = controller.recreate().get();
        webView = activity.findViewById(R.id.webView);
        runAnimations();
        // The restored page comes back from saved history without showing the loader again.
        assertEquals(View.GONE, visibility(R.id.initialLoaderOverlay));
        assertEquals(BASE + "/student/syllabus?client=apk", webView.getUrl());
    }
}
