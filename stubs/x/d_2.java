// Stand-in for the shrunk context helper: checks a permission through the androidx ContextCompat.
package x;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class d_2 {
    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
