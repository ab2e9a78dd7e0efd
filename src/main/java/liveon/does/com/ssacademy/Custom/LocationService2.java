/*
 * Started service that, on each start command, posts one "stutrackattendance" request through
 * ApiClient and logs the outcome. The request carries the session's student id, device token and
 * attendance id. It sends no coordinates and registers no listeners; onCreate only shows a toast
 * and logs.
 */
package liveon.does.com.ssacademy.Custom;

import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

public class LocationService2 extends Service {

    private LocationManager locationManager = null;

    /** called when the service is being created. */
    @Override
    public void onCreate() {

        // The toast appears once each time the service is created, not on every start command.
        Toast.makeText(this,"Oncreate",Toast.LENGTH_SHORT).show();

        Log.e("BOOMBOOMTESTGPS", "onCreate");

    }

    /** The service is starting, due to a call to startService() */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("BOOMBOOMTESTGPS", "onStartCommand");

        super.onStartCommand(intent, flags, startId);


        // A fresh parameter set and session are read on every start, so changes to the stored ids
        // take effect from the next start.
        RequestParams params = new RequestParams();

        UserSession session = new UserSession(this);


        String sessionDeviceId = session.getDeviceToken();
        String sessionStudentId = session.getStudentId();
        String attendanceid = session.getAttendanceId();
        System.out.println("attendanceid " + attendanceid);

        params.put("studentid", sessionStudentId);

        String action = "stutrackattendance";

        params.put("action", action);
        params.put("deviceid", sessionDeviceId);
        params.put("attendanceid", attendanceid);

        Log.e("params", params.toString());
        // The call is asynchronous and its result is only logged; onStartCommand returns before it
        // completes.
        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                Log.e("fail", "location update fail " + responseString);

            }


            @Override
            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.e("success", "Location updated: " + response.toString());

            }
        });


        // 1 is the value of START_STICKY, so the system recreates the service after killing it and
        // calls onStartCommand again, which sends another request.
        return 1;

    }


    /** Called when The service is no longer used and is being destroyed */
    @Override
    public void onDestroy() {
        Log.e("BOOMBOOMTESTGPS", "onDestroy");
        super.onDestroy();

    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service.
        return null;
    }
}
