// Stand-in for the shrunk Notification.Builder helper that sets the extras.
package w;

import android.app.Notification;
import android.os.Bundle;

public class u_2 {
    public static Notification.Builder a(Notification.Builder builder, Bundle extras) {
        return builder.setExtras(extras);
    }
}
