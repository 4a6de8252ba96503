// Stand-in for the shrunk side-channel manager: its handler posts each queued notify task.
package w;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class G_2 {
    public final Handler b;

    public G_2(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        b = new Handler(Looper.getMainLooper(), message -> {
            D_2 task = (D_2) message.obj;
            manager.notify(task.id, task.notification);
            return true;
        });
    }
}
