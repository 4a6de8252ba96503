package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import in.talranix.student.MainActivity;

/** The channel that the page-triggered notifications are posted to (API 26+). */
public final class AlertChannels {

    private AlertChannels() {
    }

    public static NotificationChannel create() {
        return new NotificationChannel(
                MainActivity.NOTIFICATION_CHANNEL_ID,
                "Study portal alerts",
                NotificationManager.IMPORTANCE_HIGH
        );
    }

    /** The builder clears lights and vibration on API 26+, leaving them to the channel. */
    public static void configure(NotificationChannel channel) {
        channel.enableLights(true);
        channel.enableVibration(true);
    }
}
