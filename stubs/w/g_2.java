// Stand-in for the shrunk activity helper: requests permissions through the androidx ActivityCompat.
package w;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class g_2 {
    public static void c(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
