// Stand-in for the shrunk Notification.Builder helpers for local-only and grouping.
package w;

import android.app.Notification;

public class v_2 {
    public static Notification.Builder g(Notification.Builder builder, String groupKey) {
        return builder.setGroup(groupKey);
    }

    public static Notification.Builder h(Notification.Builder builder, boolean groupSummary) {
        return builder.setGroupSummary(groupSummary);
    }

    public static Notification.Builder i(Notification.Builder builder, boolean localOnly) {
        return builder.setLocalOnly(localOnly);
    }

    public static Notification.Builder j(Notification.Builder builder, String sortKey) {
        return builder.setSortKey(sortKey);
    }
}
