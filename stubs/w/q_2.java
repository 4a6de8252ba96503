// Stand-in for the shrunk notification builder: the fields that the app fills before it builds
// the platform notification.
package w;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

public class q_2 {
    /** Invisible actions. */
    public ArrayList a;
    public CharSequence b;
    public CharSequence c;
    public PendingIntent d;
    /** Priority. */
    public int e;
    public r_2 f;
    public Bundle g;
    /** Whether the system may add contextual actions. */
    public boolean h;

    public void a(r_2 style) {
        f = style;
    }
}
