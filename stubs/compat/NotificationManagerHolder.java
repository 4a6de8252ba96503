// Stand-in for the shrunk notification manager holder: the context, the platform manager, and the
// shared side-channel manager with its lock.
package compat;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerHolder {
    public static final Object LOCK = new Object();
    public static SideChannelManager sideChannelManager;

    public final Context context;
    public final NotificationManager platformManager;

    public NotificationManagerHolder(Context context) {
        this.context = context;
        platformManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
