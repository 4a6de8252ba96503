// Stand-in for the shrunk notification builder: the fields that the app fills before it builds
// the platform notification.
package compat;

import android.app.PendingIntent;
import android.os.Bundle;

import java.util.ArrayList;

public class NotificationBuilder {
    public ArrayList invisibleActions;
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public int priority;
    public NotificationStyle style;
    public Bundle extras;
    public boolean allowSystemGeneratedContextualActions;

    public void setStyle(NotificationStyle style) {
        this.style = style;
    }
}
