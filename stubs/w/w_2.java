// Stand-in for the shrunk Notification.Builder helpers: person, category, colour, public version,
// sound and visibility.
package w;

import android.app.Notification;
import android.media.AudioAttributes;
import android.net.Uri;

public class w_2 {
    public static Notification.Builder a(Notification.Builder builder, String person) {
        return builder.addPerson(person);
    }

    public static Notification.Builder b(Notification.Builder builder, String category) {
        return builder.setCategory(category);
    }

    public static Notification.Builder c(Notification.Builder builder, int color) {
        return builder.setColor(color);
    }

    public static Notification.Builder d(Notification.Builder builder, Notification publicVersion) {
        return builder.setPublicVersion(publicVersion);
    }

    public static Notification.Builder e(Notification.Builder builder, Uri sound, AudioAttributes audioAttributes) {
        return builder.setSound(sound, audioAttributes);
    }

    public static Notification.Builder f(Notification.Builder builder, int visibility) {
        return builder.setVisibility(visibility);
    }
}
