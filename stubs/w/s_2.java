// Stand-in for the shrunk Notification.Builder helpers: build, priority, sub-text, chronometer.
package w;

import android.app.Notification;

public class s_2 {
    public static Notification a(Notification.Builder builder) {
        return builder.build();
    }

    public static Notification.Builder b(Notification.Builder builder, int priority) {
        return builder.setPriority(priority);
    }

    public static Notification.Builder c(Notification.Builder builder, CharSequence subText) {
        return builder.setSubText(subText);
    }

    public static Notification.Builder d(Notification.Builder builder, boolean usesChronometer) {
        return builder.setUsesChronometer(usesChronometer);
    }
}
