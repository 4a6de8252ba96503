// Stand-in for the shrunk notification manager holder: the context, the platform manager, and the
// shared side-channel handler with its lock.
package w;

import android.app.NotificationManager;
import android.content.Context;

public class H_2 {
    public static final Object f = new Object();
    public static G_2 g;

    public final Context a;
    public final NotificationManager b;

    public H_2(Context context) {
        a = context;
        b = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
