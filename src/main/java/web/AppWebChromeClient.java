/*
 * Connects the WebView's load progress and file-upload requests to MainActivity by writing into
 * its public progressBar and filePathCallback fields. The stored callback is answered later, when
 * the activity gets the result for FILE_CHOOSER_REQUEST_CODE, so at most one chooser is waiting at
 * a time.
 */
package web;

import android.content.ActivityNotFoundException;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import in.talranix.student.MainActivity;

public class AppWebChromeClient extends WebChromeClient {

    private final MainActivity activity;

    public AppWebChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.progressBar.setProgress(newProgress);
        // The bar hides only at exactly 100; any lower value, 0 included, shows it.
        activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A chooser still waiting is answered with null first, so its page is not left hanging.
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
        }
        activity.filePathCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(),
                    MainActivity.FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // Returning false tells the WebView that no chooser opened, so the callback must not
            // stay stored for a later result.
            activity.filePathCallback = null;
            return false;
        }
        return true;
    }
}
