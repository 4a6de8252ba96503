/*
 * Hosts a student web portal inside a locked-down WebView and adds native pieces around it: a
 * bottom navigation bar, pull-to-refresh, an offline overlay, file downloads, file-chooser results
 * and posted notifications. Each in-app navigation goes through loadStudentPath or the start URL,
 * and updateUiForUrl keeps the bar, divider and refresh gesture in step with the URL being shown.
 * Notification taps re-enter the activity with a target path extra, which onCreate or onNewIntent
 * turns back into a page load. Several fields and methods are public so the web client, chrome
 * client and JavaScript interface built here with this activity can read and drive the same UI
 * state.
 */
package in.talranix.student;

import notifications.AlertChannels;

import web.AppJavascriptInterface;
import web.AppWebChromeClient;
import web.AppWebViewClient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.ArraySet;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import compat.BigTextStyle;
import compat.NeverCreated;
import compat.NotificationBuilder;
import compat.NotificationManagerHolder;
import compat.NotificationStyle;
import compat.NotifyTask;
import compat.SideChannelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    /**
     * Channel id handed to Notification.Builder on API 26 and later in showNativeNotification; on
     * older releases the builder is created without it.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "talranix_alerts";
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1002;
    /**
     * onActivityResult only handles results that come back with this request code, and only while
     * filePathCallback is set.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 1001;
    /**
     * Written into the tap intent by showNativeNotification and read by onCreate and onNewIntent,
     * which both load it only when it starts with "/student/".
     */
    private static final String EXTRA_TARGET_PATH = "extra_target_path";

    private WebView webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public ProgressBar progressBar;
    private LinearLayout initialLoaderOverlay;
    public LinearLayout offlineOverlay;
    private BottomNavigationView bottomNav;
    private View bottomNavDivider;
    /**
     * Pending WebView file-chooser callback; onActivityResult answers it once and then clears it
     * so the same callback is never answered twice.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * True only while updateUiForUrl is changing the selected tab, so onBottomNavItemSelected can
     * ignore that change instead of loading a page.
     */
    private boolean isUpdatingBottomNavProgrammatically = false;
    public boolean firstPageLoaded = false;
    /**
     * Time of the last back press that only showed the exit toast; a second press within 2000 ms
     * of it closes the activity.
     */
    private long lastBackPressMs = 0;

    /**
     * Returns the fallback for null or blank input, otherwise the trimmed text cut to maxLength
     * characters; e.g. "  Results out  " gives "Results out", and a 6000-character body with
     * maxLength 5120 keeps its first 5120 characters.
     */
    private static String safeForNotification(String value, String fallback, int maxLength) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }

        String cleaned = value.trim();

        if (cleaned.length() > maxLength) {
            return cleaned.substring(0, maxLength);
        }

        return cleaned;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE makes the window count as secure content, so screenshots and screen
        // recording are blocked and the recents preview is hidden.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        );

        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        progressBar = findViewById(R.id.progressBar);
        initialLoaderOverlay = findViewById(R.id.initialLoaderOverlay);
        offlineOverlay = findViewById(R.id.offlineOverlay);
        bottomNav = findViewById(R.id.bottomNav);
        bottomNavDivider = findViewById(R.id.bottomNavDivider);
        Button retryButton = findViewById(R.id.retryButton);

        // The channel is registered before anything can post to it; the permission prompt only
        // appears on API 33 and later when permission has not yet been granted.
        createNotificationChannel();
        requestNotificationPermissionIfNeeded();

        swipeRefreshLayout.setColorSchemeResources(
                R.color.jm_green,
                R.color.jm_blue
        );

        // Refresh can start only when the WebView is scrolled to its top, because the WebView's
        // own scroll position is used instead of the layout's default check.
        swipeRefreshLayout.setOnChildScrollUpCallback(this::canChildScrollUp);

        swipeRefreshLayout.setOnRefreshListener(this::reloadOnRefresh);

        WebView.setWebContentsDebuggingEnabled(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // File and content access, and cross-origin access from file URLs, are all switched off,
        // and mixed content is refused, so pages load only over their own secure origin.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setGeolocationEnabled(false);
        webSettings.setSupportZoom(false);
        // Appends a fixed client marker to the stock user agent so the server can tell requests
        // from this app apart from a normal browser.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " TalraNixAndroidAPK/4.4.0 (StudentOnly)");

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies must be enabled per WebView, so this call has to be given the
        // WebView instance.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // Sets a client-marker cookie on the portal origin before the first load, and flush writes
        // it to persistent storage straight away.
        cookieManager.setCookie("https://studyportal.example", "talranix_apk_client=1; Path=/; Secure; SameSite=Lax");
        cookieManager.flush();

        // Pages loaded in this WebView can call the interface as window.TalraNixApp.
        webView.addJavascriptInterface(new AppJavascriptInterface(this), "TalraNixApp");

        // Both clients get this activity, which lets them call the public helpers such as
        // updateUiForUrl, hideInitialLoader and isTrustedHost.
        webView.setWebViewClient(new AppWebViewClient(this));

        webView.setWebChromeClient(new AppWebChromeClient(this));

        // Downloads are taken over by the system DownloadManager, but only for https URLs whose
        // host passes isTrustedHost; any other download is dropped without feedback.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            Uri uri = Uri.parse(url);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || !isTrustedHost(uri.getHost())) {
                return;
            }

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setMimeType(mimeType);
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                // DownloadManager fetches the file in its own process, so the WebView's cookies
                // for this URL are copied as a header to keep the signed-in session.
                request.addRequestHeader("cookie", cookies);
            }
            request.addRequestHeader("User-Agent", userAgent);
            request.addRequestHeader("X-TalraNix-Client", "android-student-apk");

            // Derives the file name from the Content-Disposition header, the URL and the MIME
            // type; the same name is used for the title and the file saved in public Downloads.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            request.setTitle(fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // If the service is unavailable, nothing is queued and no toast is shown.
            if (downloadManager != null) {
                downloadManager.enqueue(request);
                Toast.makeText(this, "Downloading " + fileName + "...", Toast.LENGTH_SHORT).show();
            }
        });

        retryButton.setOnClickListener(this::retryConnection);

        bottomNav.setOnItemSelectedListener(this::onBottomNavItemSelected);

        // On recreation the saved WebView history is restored and the loader is hidden at once;
        // only a fresh start reads the intent or loads the start URL.
        if (savedInstanceState != null) {
            firstPageLoaded = true;
            hideInitialLoader();
            webView.restoreState(savedInstanceState);
        } else {
            String targetPath = getIntent() != null ? getIntent().getStringExtra(EXTRA_TARGET_PATH) : null;
            // Only extras under "/student/" are loaded; anything else falls back to the configured
            // start URL.
            if (targetPath != null && targetPath.startsWith("/student/")) {
                loadStudentPath(targetPath);
            } else {
                // The UI is set for the start URL before loading so the bar and refresh state
                // match the page from the first frame.
                updateUiForUrl(BuildConfig.START_URL);
                webView.loadUrl(BuildConfig.START_URL, getApkHeaders());
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // launched the activity.
        setIntent(intent);

        if (intent == null) {
            return;
        }

        String targetPath = intent.getStringExtra(EXTRA_TARGET_PATH);
        if (targetPath != null && targetPath.startsWith("/student/")) {
            loadStudentPath(targetPath);
        }
    }

    private void requestNotificationPermissionIfNeeded() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so earlier releases skip
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        NOTIFICATION_PERMISSION_REQUEST_CODE
                );
            }
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26; below that nothing is created and posting
        // works without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = AlertChannels.create();
            AlertChannels.configure(notificationChannel);
            NotificationManager nManager = getSystemService(NotificationManager.class);
            if (nManager != null) {
                nManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A null URL becomes "" so the contains check below cannot throw.
        String currentUrl = webView.getUrl() != null ? webView.getUrl() : "";
        // A URL containing "attempt_ref=" marks a running timed test, so back asks for
        // confirmation instead of navigating straight away.
        if (currentUrl.contains("attempt_ref=")) {
            new AlertDialog.Builder(this)
                    .setTitle("Live Mock Test in Progress")
                    .setMessage("Your timed mock test is running. Saved answers and server timer are safe, but are you sure you want to leave?")
                    .setPositiveButton("Stay in Test", null)
                    .setNegativeButton("Leave Screen", (dialog, which) -> {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            // super here is the activity's own onBackPressed, so leaving with no
                            // WebView history closes the screen.
                            super.onBackPressed();
                        }
                    })
                    .show();
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Double-press exit: a press at 10 000 ms after one at 8 500 ms (gap 1 500) exits, while a
        // gap of 2 500 ms only shows the toast again and resets the timer.
        long now = System.currentTimeMillis();
        if (now - lastBackPressMs < 2000) {
            super.onBackPressed();
            return;
        }
        lastBackPressMs = now;
        Toast.makeText(this, "Press back again to exit STUDY PORTAL", Toast.LENGTH_SHORT).show();
    }

    /**
     * Retry from the offline overlay; the overlay is hidden only when a network reports as
     * connected.
     */
    private void retryConnection(View view) {
        if (isNetworkAvailable()) {
            offlineOverlay.setVisibility(View.GONE);
            webView.reload();
        } else {
            Toast.makeText(this, "Still offline. Please check your internet.", Toast.LENGTH_SHORT).show();
        }
    }

    private void reloadOnRefresh() {
        if (isNetworkAvailable()) {
            offlineOverlay.setVisibility(View.GONE);
            webView.reload();
        } else {
            // Without a network the spinner is stopped by hand, because no reload will run to end
            // it, and the offline overlay is shown.
            swipeRefreshLayout.setRefreshing(false);
            offlineOverlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward list in the activity state, which onCreate gives back
        // to restoreState.
        webView.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cookies are flushed on both pause and stop so a session set by the page survives if the
        // process is killed in the background.
        CookieManager.getInstance().flush();
    }

    @Override
    public void onPause() {
        super.onPause();
        CookieManager.getInstance().flush();
    }

    /**
     * Reports whether the active network is connected; a missing ConnectivityManager counts as
     * offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Extra request headers sent with loadUrl calls; a new map is built on every call.
     */
    private Map<String, String> getApkHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-TalraNix-Client", "android-student-apk");
        return headers;
    }

    public boolean isTrustedHost(String host) {
        if (host == null) return false;

        String trustedHost = BuildConfig.ALLOWED_HOST.toLowerCase();
        String lower = host.toLowerCase();

        return lower.equals(trustedHost) || lower.endsWith("." + trustedHost);
    }

    private boolean onBottomNavItemSelected(@NonNull MenuItem item) {
        // Returning true while the flag is set accepts the programmatic selection without
        // reloading the page.
        if (isUpdatingBottomNavProgrammatically) {
            return true;
        }

        // Haptic feedback is given only for real user taps, since programmatic changes return
        // before this line.
        bottomNav.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        int itemId = item.getItemId();

        String targetPath;

        if (itemId == R.id.nav_dashboard) {
            targetPath = "/student/dashboard";
        } else if (itemId == R.id.nav_tests) {
            targetPath = "/student/test-series";
        } else if (itemId == R.id.nav_syllabus) {
            targetPath = "/student/syllabus";
        } else if (itemId == R.id.nav_reports) {
            targetPath = "/student/reports";
        } else if (itemId == R.id.nav_profile) {
            targetPath = "/student/profile";
        } else {
            // An unknown item returns false, so the bar keeps its current selection.
            return false;
        }

        loadStudentPath(targetPath);
        return true;
    }

    /**
     * Builds an absolute portal URL and tags it as coming from the app; "/student/reports" becomes
     * ".../student/reports?client=apk" and "/student/test-series?id=3" becomes
     * "...?id=3&client=apk".
     */
    private void loadStudentPath(@NonNull String path) {
        offlineOverlay.setVisibility(View.GONE);

        String base = "https://studyportal.example";
        String separator = path.contains("?") ? "&" : "?";
        String url = base + path + separator + "client=apk";

        updateUiForUrl(url);
        webView.loadUrl(url, getApkHeaders());
    }

    /**
     * Case-insensitive prefix test against admin and listed mentor paths; "/Admin/users" matches,
     * but "/mentor/profile" and "/student/dashboard" do not, and null gives false.
     */
    public boolean isForbiddenStudentAppPath(String path) {
        if (path == null) return false;

        String p = path.toLowerCase();

        return p.startsWith("/admin")
                || p.startsWith("/mentor/dashboard")
                || p.startsWith("/mentor/login")
                || p.startsWith("/mentor/students")
                || p.startsWith("/mentor/timetable-studio")
                || p.startsWith("/mentor/tasks")
                || p.startsWith("/mentor/test-series")
                || p.startsWith("/mentor/reschedule-requests")
                || p.startsWith("/mentor/syllabus");
    }

    /**
     * Fades the loader out over 180 ms and sets it to GONE only when the fade ends; if it is
     * already hidden, repeated calls do nothing.
     */
    public void hideInitialLoader() {
        if (initialLoaderOverlay != null && initialLoaderOverlay.getVisibility() == View.VISIBLE) {
            initialLoaderOverlay.animate()
                    .alpha(0f)
                    .setDuration(180)
                    .withEndAction(() -> initialLoaderOverlay.setVisibility(View.GONE))
                    .start();
        }
    }

    /**
     * Chooses the chrome for a URL by substring checks: login-style and timed-test pages hide the
     * bar and divider, and only timed tests also turn off pull-to-refresh.
     */
    public void updateUiForUrl(String url) {
        if (url == null) {
            return;
        }

        String lower = url.toLowerCase();

        // The "/login" check is a suffix test, so a URL with a query after "/login" does not count
        // as a login page here.
        boolean loginPage = lower.contains("/student/login")
                || lower.contains("/student/register")
                || lower.contains("/forgot-password")
                || lower.endsWith("/login");
        boolean fullScreenTimedTest = lower.contains("attempt_ref=");
        boolean fullScreenPage = loginPage || fullScreenTimedTest;

        int loginVisibility = fullScreenPage ? View.GONE : View.VISIBLE;

        if (bottomNav != null) {
            bottomNav.setVisibility(loginVisibility);
        }

        if (bottomNavDivider != null) {
            bottomNavDivider.setVisibility(loginVisibility);
        }

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(!fullScreenTimedTest);
        }

        // The tab is matched only while the bar is visible; e.g. ".../student/calendar" selects
        // the syllabus tab, and any unlisted student page selects the dashboard.
        if (bottomNav != null && loginVisibility == View.VISIBLE) {
            int selectedId;

            if (lower.contains("/student/test-series") || lower.contains("/student/mock-tests")) {
                selectedId = R.id.nav_tests;
            } else if (lower.contains("/student/syllabus")
                    || lower.contains("/student/documents")
                    || lower.contains("/student/targets")
                    || lower.contains("/student/timer")
                    || lower.contains("/student/calendar")) {
                selectedId = R.id.nav_syllabus;
            } else if (lower.contains("/student/reports")
                    || lower.contains("/student/error-analysis")) {
                selectedId = R.id.nav_reports;
            } else if (lower.contains("/student/profile")
                    || lower.contains("/student/membership")
                    || lower.contains("/student/notifications")) {
                selectedId = R.id.nav_profile;
            } else {
                selectedId = R.id.nav_dashboard;
            }

            // Selecting a tab through setSelectedItemId fires the item listener, so the flag stops
            // it from calling loadStudentPath again and reloading the page.
            if (bottomNav.getSelectedItemId() != selectedId) {
                isUpdatingBottomNavProgrammatically = true;
                bottomNav.setSelectedItemId(selectedId);
                isUpdatingBottomNavProgrammatically = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if (filePathCallback == null) {
                return;
            }

            Uri[] result = null;

            // A cancelled picker, or one with no data URI, answers with null; only a single picked
            // item is passed on, taken from the intent's data string.
            if (resultCode == RESULT_OK && intent != null && intent.getDataString() != null) {
                result = new Uri[]{Uri.parse(intent.getDataString())};
            }

            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    /**
     * Reports the WebView as scrollable up whenever it is not at scroll offset 0, which keeps the
     * refresh gesture from starting mid-page.
     */
    private boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return webView != null && webView.getScrollY() > 0;
    }

    /**
     * Builds and posts a high-priority notification that reopens this activity at a student path;
     * without POST_NOTIFICATIONS on API 33 and later it returns without posting anything.
     */
    public void showNativeNotification(String title, String body, String rawTargetPath) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // Title falls back to a default label and the body to an empty string, each trimmed and
        // capped at 5120 characters.
        String safeTitle = safeForNotification(title, "STUDY PORTAL", 5120);
        String safeBody = safeForNotification(body, "", 5120);
        // Targets outside "/student/" are replaced with the notifications page, so a tap can only
        // open a student path.
        String safeTarget = rawTargetPath != null && rawTargetPath.startsWith("/student/")
                ? rawTargetPath
                : "/student/notifications";

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP sends the tap to an existing instance through onNewIntent
        // instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_TARGET_PATH, safeTarget);

        // The request code is the current time masked to a non-negative int, so PendingIntents
        // from different milliseconds are kept apart and each keeps its own target extra;
        // FLAG_IMMUTABLE keeps the extras fixed once created.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                (int) (System.currentTimeMillis() & 0x7fffffffL),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Content fields are first gathered on the compat builder and the Notification object,
        // then copied field by field onto the platform builder below.
        NotificationBuilder builder = new NotificationBuilder();
        ArrayList actions = new ArrayList<>();
        ArrayList persons = new ArrayList<>();
        builder.invisibleActions = new ArrayList<>();
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        builder.priority = NotificationCompat.PRIORITY_DEFAULT;
        ArrayList people = new ArrayList<>();
        builder.allowSystemGeneratedContextualActions = true;
        notification.icon = R.mipmap.ic_launcher;
        builder.contentTitle = safeTitle;
        builder.contentText = safeBody;
        BigTextStyle bigTextStyle = new BigTextStyle();
        bigTextStyle.bigText = safeBody;
        builder.setStyle(bigTextStyle);
        // Priority is set twice; the later PRIORITY_HIGH value is the one passed to setPriority.
        builder.priority = NotificationCompat.PRIORITY_HIGH;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        builder.contentIntent = pendingIntent;

        NotificationManagerHolder notificationManager = new NotificationManagerHolder(this);
        // The notification id also comes from the clock, so posts in different milliseconds appear
        // as separate notifications, while a repeat id replaces the earlier one.
        int notificationId = (int) (System.currentTimeMillis() & 0x7fffffffL);
        Bundle extras = new Bundle();

        // Assemble the platform notification from the compat builder's fields.
        Notification.Builder platformBuilder;
        // From API 26 the builder must name a channel; earlier releases use the constructor
        // without one.
        if (sdk >= Build.VERSION_CODES.O) {
            platformBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        } else {
            platformBuilder = new Notification.Builder(this);
        }
        // Unset Notification fields carry their defaults through, so only time, icon, auto-cancel,
        // title, text and the content intent carry values set above.
        platformBuilder.setWhen(notification.when)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContent(notification.contentView)
                .setTicker(notification.tickerText, null)
                .setVibrate(notification.vibrate)
                .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0)
                .setDefaults(notification.defaults)
                .setContentTitle(builder.contentTitle)
                .setContentText(builder.contentText)
                .setContentInfo(null)
                .setContentIntent(builder.contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setNumber(0)
                .setProgress(0, 0, false);
        platformBuilder.setLargeIcon((Icon) null);
        platformBuilder.setSubText(null).setUsesChronometer(false).setPriority(builder.priority);

        Iterator actionIterator = actions.iterator();
        if (actionIterator.hasNext()) {
            NeverCreated.refuse(actionIterator.next());
            throw null;
        }

        Bundle builderExtras = builder.extras;
        if (builderExtras != null) {
            extras.putAll(builderExtras);
        }

        platformBuilder.setShowWhen(true);
        platformBuilder.setLocalOnly(false);
        platformBuilder.setGroup(null);
        platformBuilder.setSortKey(null);
        platformBuilder.setGroupSummary(false);
        platformBuilder.setCategory(null);
        platformBuilder.setColor(Notification.COLOR_DEFAULT);
        // Private visibility hides the content on a secure lock screen, with no public version
        // supplied.
        platformBuilder.setVisibility(Notification.VISIBILITY_PRIVATE);
        platformBuilder.setPublicVersion(null);
        platformBuilder.setSound(notification.sound, notification.audioAttributes);

        if (sdk < Build.VERSION_CODES.P) {
            ArrayList personUris = new ArrayList<>(persons.size());
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                NeverCreated.refuse(personIterator.next());
                throw null;
            }
            // Merges person URIs and people into an ArraySet so duplicates are dropped before the
            // list is rebuilt.
            ArraySet mergedPeople = new ArraySet(people.size() + personUris.size());
            mergedPeople.addAll(personUris);
            mergedPeople.addAll(people);
            people = new ArrayList<>(mergedPeople);
        }

        if (!people.isEmpty()) {
            Iterator peopleIterator = people.iterator();
            while (peopleIterator.hasNext()) {
                platformBuilder.addPerson((String) peopleIterator.next());
            }
        }

        // Any invisible actions are wrapped in an "android.car.EXTENSIONS" bundle, written both to
        // the builder extras and to the local extras copy.
        ArrayList invisibleActions = builder.invisibleActions;
        if (invisibleActions.size() > 0) {
            if (builder.extras == null) {
                builder.extras = new Bundle();
            }
            Bundle carExtensions = builder.extras.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle invisibleActionsBundle = new Bundle();
            if (invisibleActions.size() > 0) {
                NeverCreated.refuse(invisibleActions.get(0));
                throw null;
            }
            carExtensions.putBundle("invisible_actions", invisibleActionsBundle);
            carExtensionsCopy.putBundle("invisible_actions", invisibleActionsBundle);
            if (builder.extras == null) {
                builder.extras = new Bundle();
            }
            builder.extras.putBundle("android.car.EXTENSIONS", carExtensions);
            extras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }

        // Attaches the compat builder's extras, which may be null, to the platform notification.
        platformBuilder.setExtras(builder.extras);
        platformBuilder.setRemoteInputHistory((CharSequence[]) null);
        if (sdk >= Build.VERSION_CODES.O) {
            platformBuilder.setBadgeIconType(Notification.BADGE_ICON_NONE);
            platformBuilder.setSettingsText(null);
            platformBuilder.setShortcutId(null);
            platformBuilder.setTimeoutAfter(0L);
            platformBuilder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // The channel id is a non-empty constant, so on API 26 and later this always clears
            // per-notification sound, lights and vibration, leaving alerting to the channel's
            // settings.
            if (!TextUtils.isEmpty(NOTIFICATION_CHANNEL_ID)) {
                platformBuilder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (sdk >= Build.VERSION_CODES.P) {
            Iterator personIterator = persons.iterator();
            if (personIterator.hasNext()) {
                NeverCreated.refuse(personIterator.next());
                throw null;
            }
        }
        if (sdk >= Build.VERSION_CODES.Q) {
            // Contextual-action control and bubble metadata exist only from API 29.
            platformBuilder.setAllowSystemGeneratedContextualActions(builder.allowSystemGeneratedContextualActions);
            platformBuilder.setBubbleMetadata(null);
        }

        // The stored style is cast to BigTextStyle, so the expanded view shows the full body text.
        NotificationStyle style = builder.style;
        if (style != null) {
            BigTextStyle textStyle = (BigTextStyle) style;
            new Notification.BigTextStyle(platformBuilder).setBigContentTitle(null).bigText(textStyle.bigText);
        }

        Notification builtNotification = platformBuilder.build();
        if (style != null) {
            Bundle styleExtras = builtNotification.extras;
            if (styleExtras != null) {
                // Tags the built extras with the compat template class name so NotificationCompat
                // readers recognise the style.
                styleExtras.putString(NotificationCompat.EXTRA_COMPAT_TEMPLATE,
                        "androidx.core.app.NotificationCompat$BigTextStyle");
            }
        }

        Bundle notificationExtras = builtNotification.extras;
        // When the built extras ask for the side channel, the notification is handed to the shared
        // SideChannelManager's handler and any platform copy with the same id is cancelled;
        // otherwise it is posted directly.
        if (notificationExtras != null && notificationExtras.getBoolean(NotificationManagerCompat.EXTRA_USE_SIDE_CHANNEL)) {
            String packageName = notificationManager.context.getPackageName();
            NotifyTask notifyTask = new NotifyTask(packageName, notificationId, builtNotification);
            // The lock makes sure only one SideChannelManager is created, and it is built on the
            // application context.
            synchronized (NotificationManagerHolder.LOCK) {
                if (NotificationManagerHolder.sideChannelManager == null) {
                    Context applicationContext = notificationManager.context.getApplicationContext();
                    NotificationManagerHolder.sideChannelManager = new SideChannelManager(applicationContext);
                }
                NotificationManagerHolder.sideChannelManager.handler.obtainMessage(0, notifyTask).sendToTarget();
            }
            notificationManager.platformManager.cancel(null, notificationId);
        } else {
            notificationManager.platformManager.notify(null, notificationId, builtNotification);
        }
    }
}
