/*
 * Reacts to a new Firebase instance token by saving it in the "ah_firebase" preferences under
 * "regId" and announcing it inside the app with a local "registrationComplete" broadcast.
 */
package liveon.does.com.ssacademy.Custom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public final void onTokenRefresh() {

        super.onTokenRefresh();

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        SharedPreferences ahPreferences = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = ahPreferences.edit();

        editor.putString("regId", refreshedToken);

        // commit stores the token synchronously, so it is already saved when the broadcast below
        // reaches any receiver.
        editor.commit();

        sendRegistrationToServer(refreshedToken);

    }

    /**
     * Logs the token and broadcasts it locally under the "token" extra; no request leaves the
     * device here.
     */
    private void sendRegistrationToServer(String refreshedToken) {

        Log.e(TAG, "sendRegistrationToServer: " + refreshedToken);

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

}
