// Stand-in for the shrunk Notification.Builder helper that sets the large icon.
package w;

import android.app.Notification;
import android.graphics.drawable.Icon;

public class x_2 {
    public static Notification.Builder b(Notification.Builder builder, Icon icon) {
        return builder.setLargeIcon(icon);
    }
}
