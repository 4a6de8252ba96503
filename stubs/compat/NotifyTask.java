// Stand-in for the shrunk queued notify task: the notification to post and its id.
package compat;

import android.app.Notification;

public class NotifyTask {
    final int id;
    final Notification notification;

    public NotifyTask(String packageName, int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }
}
