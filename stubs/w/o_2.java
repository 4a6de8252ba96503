// Stand-in for the shrunk big-text style helpers on the platform Notification.BigTextStyle.
package w;

import android.app.Notification;

public class o_2 {
    public static Notification.BigTextStyle a(Notification.BigTextStyle style, CharSequence text) {
        return style.bigText(text);
    }

    public static Notification.BigTextStyle b(Notification.Builder builder) {
        return new Notification.BigTextStyle(builder);
    }

    public static Notification.BigTextStyle c(Notification.BigTextStyle style, CharSequence title) {
        return style.setBigContentTitle(title);
    }
}
