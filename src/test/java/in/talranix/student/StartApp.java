/*
 * Starts MainActivity the way a device launch would and prints the resulting screen state: the
 * loaded URL and its headers, which overlays and bars show, and the title of the selected bottom
 * tab. Nothing is asserted; the output is for reading by hand.
 */
package in.talranix.student;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: launches MainActivity under Robolectric as the device's launcher would, optionally
 * with an extra_target_path, and prints what the screen then holds. Kept out of the plain test run:
 * mvn -q test -Dtest=StartApp [-Dpath=/student/reports]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // The -Dpath system property becomes extra_target_path; when it is absent the intent has
        // no extra, and the login page loads.
        String path = System.getProperty("path");
        if (path != null) {
            launch.putExtra("extra_target_path", path);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ShadowWebView webView = shadowOf((WebView) activity.findViewById(R.id.webView));
        BottomNavigationView bottomNav = activity.findViewById(R.id.bottomNav);
        System.out.println("Loaded URL:       " + webView.getLastLoadedUrl());
        System.out.println("Request headers:  " + webView.getLastAdditionalHttpHeaders());
        System.out.println("Initial loader:   " + shown(activity, R.id.initialLoaderOverlay));
        System.out.println("Offline overlay:  " + shown(activity, R.id.offlineOverlay));
        System.out.println("Bottom bar:       " + shown(activity, R.id.bottomNav));
        // The selected item id is mapped back to its menu entry to print a readable title.
        System.out.println("Selected item:    "
                + bottomNav.getMenu().findItem(bottomNav.getSelectedItemId()).getTitle());
    }

    private static String shown(MainActivity activity, int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both print hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
