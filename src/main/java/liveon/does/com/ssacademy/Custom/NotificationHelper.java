package liveon.does.com.ssacademy.Custom;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Holds only a static helper and is never instantiated.
 */
public final class NotificationHelper {

    // clears every notification of the app from the tray
    public static void cancelNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
