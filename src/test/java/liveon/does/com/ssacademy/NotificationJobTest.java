package liveon.does.com.ssacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import liveon.does.com.ssacademy.Activity.NotificationActivity;
import liveon.does.com.ssacademy.Custom.MyFirebaseInstanceIDService;
import liveon.does.com.ssacademy.Custom.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Notifications and push. FCM's servers can't be reached: a push is handed to the
 * messaging service's own callback and a token refresh to the instance-id service's, as FCM would.
 */
public class NotificationJobTest extends JobTestBase {

    @Test
    public void pushIsShownWithItsPictureAndTheListClearsTheTrayAndHearsTheNext() {
        Application app = RuntimeEnvironment.getApplication();
        // Only data fields are sent, so this callback alone builds the tray entry.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                        .addData("title", "Sports Day").addData("message", "Photos are in the gallery.")
                        .addData("image", "http://school.example/upload/notification/sports.png").build());
        ShadowNotificationManager tray = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The push is posted under id 1, and posted again under the same id once the picture
        // arrives.
        Notification shown = tray.getNotification(1);
        assertEquals("Sports Day", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Photos are in the gallery.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // on a channel, without which Android 8 and later show nothing
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));
        // the picture (16 x 16 in the stand-in's media) arrives through Volley and is posted again
        assertTrue(idleUntil(() -> tray.getNotification(1).extras.get(Notification.EXTRA_PICTURE) != null));
        assertEquals(16, ((Bitmap) tray.getNotification(1).extras.get(Notification.EXTRA_PICTURE)).getWidth());

        // Opening the list empties the whole tray.
        NotificationActivity list = tap(home(), R.id.tile_notifications);
        assertEquals(0, tray.size());

        // Aarav's own, his class's and the school's messages, newest first; not Diya's
        RecyclerView rows = list.findViewById(R.id.recycler_download);
        assertTrue(idleUntil(() -> rows.getAdapter().getItemCount() == 5));
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // The list binds only rows on screen, so each is scrolled in and its holder waited for
            // before its texts are read.
            rows.scrollToPosition(i);
            int at = i;
            assertTrue(idleUntil(() -> rows.findViewHolderForAdapterPosition(at) != null));
            all.append(texts(rows.findViewHolderForAdapterPosition(at).itemView));
        }
        assertEquals("New homework: Essay: My School.\n" + day(0, "dd MMM yyyy") + "\n"
                + "Aarav was absent today.\n" + day(-2, "dd MMM yyyy") + "\n"
                + "Half-yearly exam schedule published.\n" + day(-2, "dd MMM yyyy") + "\n"
                + "Second term fee is due at the end of this month.\n" + day(-14, "dd MMM yyyy") + "\n"
                + "Sports Day photos are in the gallery.\n" + day(-14, "dd MMM yyyy") + "\n", all.toString());
        View last = rows.findViewHolderForAdapterPosition(4).itemView;
        ImageView picture = last.findViewById(R.id.not_pic);
        assertTrue(idleUntil(() -> picture.getDrawable() != null));
        // A message without a picture hides its image view.
        assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.not_pic).getVisibility());

        // a push while the list is open is told on the screen too
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("000000000000@fcm.googleapis.com")
                        .addData("title", "Fees").addData("message", "Fee receipt ready").build());
        assertTrue(idleUntil(() -> "Push notification: Fee receipt ready".equals(toast())));
    }

    @Test
    public void tokenRefreshStoresTheTokenAndTheOpenListSubscribesToGlobal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what FirebaseInitProvider does at a device's start; an app left by another test holds an old context
        for (FirebaseApp old : FirebaseApp.getApps(app)) old.delete();
        FirebaseApp.initializeApp(app);
        // Offline, FirebaseInstanceId.getToken() answers the token its store holds from the last
        // registration with FCM (null on a new install): put one there as FCM would have issued it.
        SharedPreferences iid = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        // The stored token entry records the app version it was issued for, so the installed
        // version code is used.
        String versionCode = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // The key joins the sender id from the app's resources with the "*" scope.
        iid.edit().putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject()
                .put("token", "fcm-token-1").put("appVersion", versionCode)
                .put("timestamp", System.currentTimeMillis()).toString()).commit();

        // The list is opened signed in, as it would be after login.
        signIn("SS1001", AARAV);
        open(NotificationActivity.class);
        // A refresh copies the current token to "ah_firebase"/"regId", where sign-in reads it.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        assertEquals("fcm-token-1", app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null));
        // the resumed list hears "registrationComplete" and subscribes to "global", which
        // firebase-messaging queues until FCM answers
        assertTrue(idleUntil(() -> iid.getString("topic_operation_queue", "").contains("S!global")));
    }
}
