// Stand-in for the shrunk Notification.Builder helper that sets the remote input history.
package w;

import android.app.Notification;

public class y_2 {
    public static Notification.Builder e(Notification.Builder builder, CharSequence[] history) {
        return builder.setRemoteInputHistory(history);
    }
}
