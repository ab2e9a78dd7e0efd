/*
 * Background service that listens for GPS and network location updates and for battery broadcasts.
 * On each start command it posts the latest fix, the battery level and the session ids as a
 * "track" request through ApiClient, but only when the session says the user is online. onCreate
 * registers the two location listeners, onStartCommand registers the battery receiver and sends
 * the request, and onDestroy removes the listeners. The listeners and the sender share one
 * Location object, and the receiver fills the batteryLevel string.
 */
package liveon.does.com.ssacademy.Custom;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.util.HashMap;

import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

public class LocationService extends Service {

    private LocationManager locationManager = null;
    private BroadcastReceiver batteryReceiver;

    /** called when the service is being created. */
    @Override
    public void onCreate() {
        // The receiver is only created here; it is registered in onStartCommand.
        batteryReceiver = new BatteryLevelReceiver();
        Log.e("BOOMBOOMTESTGPS", "onCreate");

        Log.e("BOOMBOOMTESTGPS", "initializeLocationManager");

        if (locationManager == null) {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }

        try {
            // Updates come at most every 1000 ms and only after 10 m of movement; a missing
            // permission or provider is logged, and the service carries on with the other
            // provider.
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 1000, 10,
                    locationListeners[1]);
        } catch (SecurityException ex) {
            Log.i("BOOMBOOMTESTGPS", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("BOOMBOOMTESTGPS", "network provider does not exist, " + ex.getMessage());
        }
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 10,
                    locationListeners[0]);
        } catch (SecurityException ex) {
            Log.i("BOOMBOOMTESTGPS", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("BOOMBOOMTESTGPS", "gps provider does not exist " + ex.getMessage());
        }
    }

    /** The service is starting, due to a call to startService() */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("BOOMBOOMTESTGPS", "onStartCommand");

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // level soon after it is registered, not only on the next change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        super.onStartCommand(intent, flags, startId);

        UserSession statusSession = new UserSession(this);
        String isOnline;
        // Missing preferences and a missing value both fall back to the empty string, which the
        // check below treats as offline.
        if (statusSession.prefs == null || (isOnline = statusSession.prefs.getString("false", null)) == null) {
            isOnline = "";
        }

        // check if online or offline
        if ( isOnline.equalsIgnoreCase("true")) {
            Log.d("service_running", "service is runnning ,user is online");

            // A fresh Location starts at 0,0, so no request goes out until a listener has received
            // a real fix; a fix with exactly zero latitude or longitude is also skipped.
            if( lastLocation.getLatitude()!=0 && lastLocation.getLongitude()!=0){


                RequestParams params = new RequestParams();

                Log.e("called", System.currentTimeMillis() + " ");

                if (lastLocation != null) {

                    UserSession session = new UserSession(this);
                    HashMap<String, String> user = new HashMap<>();
                    // The stored user_id is sent twice: as user_id when it is present, and always
                    // as empid.
                    user.put("user_id", session.prefs.getString("user_id", null));

                    String user_id = user.get("user_id");

                    String attendanceid = session.getAttendanceId();
                    System.out.println("attendanceid " + attendanceid);


                    String deviceId = session.getDeviceToken();

                    if (user_id != null) {
                        params.put("user_id", user_id);
                    }

                    String action = "track";

                    params.put("action", action);
                    params.put("empid", user_id);
                    params.put("deviceid", deviceId);
                    params.put("attendanceid",attendanceid);
                    params.put("lat", String.valueOf(lastLocation.getLatitude()));
                    params.put("lng", String.valueOf(lastLocation.getLongitude()));
                    // Stays empty until the battery receiver has run at least once.
                    params.put("bat_level",batteryLevel);

                    Log.e("params", params.toString());
                    // The request is asynchronous and its result is only logged; a failure waits
                    // for the next start command.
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

                }

            }

        } else {

            Log.d("service", "service is runnning ,user is offline");

        }


        // START_STICKY asks the system to recreate the service after killing it and to call
        // onStartCommand again.
        return START_STICKY;

    }

    String statusText = " ";

    String batteryLevel = "";


    /**
     * Stores the level extra as a string; a missing extra gives "0".
     */
    final class BatteryLevelReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra("level", 0);
            Log.e("Battry level ", String.valueOf(level));

            batteryLevel = String.valueOf(level);
        }
    }

    /** Called when The service is no longer used and is being destroyed */
    @Override
    public void onDestroy() {
        Log.e("BOOMBOOMTESTGPS", "onDestroy");
        super.onDestroy();
        if (locationManager != null) {
            // Each removal is tried on its own, so one failing listener does not stop the other
            // from being removed.
            for (int i = 0; i < locationListeners.length; i++) {
                try {
                    locationManager.removeUpdates(locationListeners[i]);
                } catch (Exception ex) {
                    Log.i("BOOMBOOMTESTGPS", "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    final class ProviderLocationListener implements LocationListener {

        public ProviderLocationListener(String name) {
            Log.e("BOOMBOOMTESTGPS", "LocationListener " + name);
            // Each constructor replaces lastLocation, so after both listeners in the array below
            // are built it is the Location created for the network provider, and both listeners
            // share it.
            lastLocation = new Location(name);
            Log.e("location",  (lastLocation.getLatitude()+"  "+lastLocation.getLongitude()));
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.e("BOOMBOOMTESTGPS", "onLocationChanged: " + location);
            // set copies the new fix into the shared object, so every reference sees the latest
            // fix from whichever provider reported last.
            lastLocation.set(location);
            Log.e("location",  (lastLocation.getLatitude()+"  "+lastLocation.getLongitude()));

        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.e("BOOMBOOMTESTGPS", "onProviderDisabled: " + provider);

        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.e("BOOMBOOMTESTGPS", "onProviderEnabled: " + provider);

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("BOOMBOOMTESTGPS", "onStatusChanged: " + provider);
        }
    }

    /**
     * Declared before locationListeners and without an initializer, so it is null until the
     * array's initializer runs the listener constructors.
     */
    Location lastLocation;

    /**
     * Index 0 listens to GPS and index 1 to the network provider, which matches the indices used
     * in onCreate.
     */
    LocationService.ProviderLocationListener[] locationListeners = new LocationService.ProviderLocationListener[] {
            new LocationService.ProviderLocationListener(LocationManager.GPS_PROVIDER),
            new LocationService.ProviderLocationListener(LocationManager.NETWORK_PROVIDER)
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through startService.
        return null;
    }
}
