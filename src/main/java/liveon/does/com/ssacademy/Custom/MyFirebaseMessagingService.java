/*
 * Turns each incoming Firebase data message into a local "pushNotification" broadcast and a system
 * notification built from its "title", "message" and "image" fields. The notification is posted at
 * once as plain text, then posted again under the same id with the picture after Volley fetches
 * the image, so the second post replaces the first. Tapping the notification opens
 * NotificationActivity.
 */
package liveon.does.com.ssacademy.Custom;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.widget.ImageView;
import android.util.Log;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import liveon.does.com.ssacademy.Activity.NotificationActivity;
import liveon.does.com.ssacademy.Adapter.RequestManager;
import liveon.does.com.ssacademy.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(final RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        System.out.println("hello..msg..recieved");

        Log.e("hello..2","Message received [" + remoteMessage.getData() + "]");

        Log.e("Title","Message received [" + remoteMessage.getData().get("title") + "]");

        Log.e("Message","Message received [" + remoteMessage.getData().get("message") + "]");

        Log.e("Image","Message received [" + remoteMessage.getData().get("image") + "]");

        // An open Notifications screen hears of the push through the "message" extra of a
        // "pushNotification" action.
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", remoteMessage.getData().get("message"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        // CLEAR_TOP reuses an existing NotificationActivity in the task and closes the screens
        // above it instead of stacking another copy.
        Intent i = new Intent(this, NotificationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent fire only once; every message uses the same
        // request code 1.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, i, PendingIntent.FLAG_ONE_SHOT);

        // The builder is shared with the image callback, so settings made after the request is
        // queued, such as sound and vibration, also appear in the replacement notification.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notif_icon)
                .setContentTitle(remoteMessage.getData().get("title"))
                .setContentText(remoteMessage.getData().get("message"))
                .setAutoCancel(true);
        // Android 8 and later show a notification only on a channel
        NotificationManagerCompat.from(this).createNotificationChannel(new NotificationChannelCompat.Builder(
                "school", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("School notifications").build());
        builder.setChannelId("school");
        builder.setContentIntent(pendingIntent);

        // A maximum width and height of 0 mean Volley does not downscale the image; RGB_565 uses
        // two bytes per pixel.
        ImageRequest request = new ImageRequest(remoteMessage.getData().get("image"),
                new Response.Listener<Bitmap>() {
                    @Override
                    public final void onResponse(Bitmap response) {

                        Bitmap bitmap = (Bitmap) response;

                        System.out.println("IB_IMAGE BACK "+remoteMessage.getData().get("image"));
                        System.out.println("IB_IMAGE...Msg "+remoteMessage.getData().get("msg"));

                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.bigPicture(bitmap);
                        builder.setStyle(style);

                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // Reposting under id 1 swaps in the picture and keeps the title, text and
                        // tap intent.
                        notificationManager.notify( 1, builder.build() );

                    }
                }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                new Response.ErrorListener() {
                    // Nothing is posted on error, so the text-only notification stays.
                    @Override
                    public final void onErrorResponse(VolleyError error) {

                    }
                });

        RequestManager.getInstance(this).addToRequestQueue(request);

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The pattern waits 500 ms and then vibrates for 1000 ms.
        builder.setVibrate(new long[] { 500, 1000});

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is always 1, so a newer message replaces the previous notification instead of
        // adding another.
        notificationManager.notify( 1, builder.build() );

    }

}
