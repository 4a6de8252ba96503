// Stand-in for the shrunk queued notify task: the notification to post and its id.
package w;

import android.app.Notification;

public class D_2 {
    final int id;
    final Notification notification;

    public D_2(String packageName, int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }
}
