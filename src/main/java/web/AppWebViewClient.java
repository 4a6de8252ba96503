package web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import in.talranix.student.MainActivity;

public class AppWebViewClient extends WebViewClient {

    private final MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        // Pages of the trusted host stay in the WebView, except the admin and mentor paths,
        // which are refused. Any other host is handed to another app.
        if (activity.isTrustedHost(uri.getHost())) {
            return activity.isForbiddenStudentAppPath(uri.getPath());
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.updateUiForUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.progressBar.setVisibility(View.GONE);
        activity.swipeRefreshLayout.setRefreshing(false);
        activity.updateUiForUrl(url);
        if (!activity.firstPageLoaded) {
            activity.firstPageLoaded = true;
            activity.hideInitialLoader();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only the main page failing means the portal can't be reached; failed images or
        // scripts change nothing.
        if (request.isForMainFrame()) {
            activity.swipeRefreshLayout.setRefreshing(false);
            activity.hideInitialLoader();
            activity.offlineOverlay.setVisibility(View.VISIBLE);
        }
    }
}
