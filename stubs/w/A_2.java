// Stand-in for the shrunk Notification.Builder helpers of API 29: contextual actions and bubble.
package w;

import android.app.Notification;

public class A_2 {
    public static Notification.Builder a(Notification.Builder builder, boolean allowed) {
        return builder.setAllowSystemGeneratedContextualActions(allowed);
    }

    public static Notification.Builder b(Notification.Builder builder, Notification.BubbleMetadata bubble) {
        return builder.setBubbleMetadata(bubble);
    }
}
