// Stand-in for the shrunk side-channel manager: its handler posts each queued notify task.
package compat;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SideChannelManager {
    public final Handler handler;

    public SideChannelManager(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        handler = new Handler(Looper.getMainLooper(), message -> {
            NotifyTask task = (NotifyTask) message.obj;
            manager.notify(task.id, task.notification);
            return true;
        });
    }
}
