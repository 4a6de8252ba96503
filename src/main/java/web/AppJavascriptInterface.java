/*
 * Passes page-side notification requests to the activity: each call from the page's script goes
 * straight to MainActivity.showNativeNotification with its three strings unchanged.
 */
package web;

import android.webkit.JavascriptInterface;

import in.talranix.student.MainActivity;

/** Registered as window.TalraNixApp for the portal's pages. */
public class AppJavascriptInterface {

    private final MainActivity activity;

    public AppJavascriptInterface(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showNotification(String title, String body, String targetPath) {
        activity.showNativeNotification(title, body, targetPath);
    }
}
