// Stand-in for the shrunk Notification.Builder helper that shows the time.
package w;

import android.app.Notification;

public class t_2 {
    public static Notification.Builder a(Notification.Builder builder, boolean showWhen) {
        return builder.setShowWhen(showWhen);
    }
}
