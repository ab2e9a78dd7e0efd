/*
 * Shows the school's contact details and its place on a map. onCreate builds the views, opens a
 * cancelable map-loading dialog and, when the network is up, calls loadSchoolInfo, which posts a
 * "contact" request with the stored device id. A successful reply fills the text fields, logo and
 * toolbar title from the first data entry and stores the coordinates in latitude and longitude.
 * The map fragment then waits for the map, and once it has drawn, location permission is checked
 * or requested with code 100. showSchoolLocation, reached from there or from
 * onRequestPermissionsResult, moves the camera to the stored coordinates and adds a titled marker,
 * using the map field set in onMapReady.
 */
package liveon.does.com.ssacademy.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolInfoActivity extends AppCompatActivity implements LocationListener {
    /**
     * Static, so the toolbar of the most recently created instance is held at class level; the
     * reply handler sets its title to the school name.
     */
    public static CollapsingToolbarLayout collapsingToolbar;
    UserSession session;
    TextView phoneText, mobileText, addressText, emailText, websiteText;
    ImageView logoImage;
    ProgressDialog loadingDialog;
    /**
     * Stays empty when the session has no device token, and is then sent as an empty "deviceid".
     */
    private String deviceId = "";
    /**
     * Set only in onMapReady when the coordinates are not both zero; showSchoolLocation reads it,
     * and every path into that method runs after this assignment.
     */
    private GoogleMap map;
    /**
     * Filled by the reply handler; latitude and longitude both at 0.0 are read by onMapReady as no
     * location.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    private String schoolName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_info);

        collapsingToolbar =
                (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        phoneText = (TextView) findViewById(R.id.sc_phone1);
        mobileText = (TextView) findViewById(R.id.sc_phone2);
        addressText = (TextView) findViewById(R.id.sc_address);
        emailText = (TextView) findViewById(R.id.sc_email);
        websiteText = (TextView) findViewById(R.id.sc_website);
        logoImage = (ImageView) findViewById(R.id.logo_pic);

        // Separate from the request dialog in loadSchoolInfo: this one covers the map and is
        // dismissed only in the onMapReady and onMapLoaded callbacks, so setCancelable(true) lets
        // the user close it with back when no map arrives.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("Map Loading ...");
        loadingDialog.setMessage("Please wait...");
        loadingDialog.setCancelable(true);
        loadingDialog.show();

        session = new UserSession(this);
        if (session != null) {
            String sessionDeviceId = session.getDeviceToken();
            if (sessionDeviceId != null) {
                deviceId = sessionDeviceId;
            }
        }
        // Without a network no request is made, the fields keep their layout defaults and the
        // map-loading dialog stays open until it is cancelled.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.e("appdev", " Prepare Info");
            loadSchoolInfo();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    private void loadSchoolInfo() {
        Log.e("p2", "aa gaya");
        // Built here but shown only in the handler's onStart, once the request actually begins; it
        // cannot be cancelled, so each reply branch dismisses it.
        final ProgressDialog dialog = new ProgressDialog(SchoolInfoActivity.this);
        dialog.setMessage("Loading.....");
        dialog.setCancelable(false);
        RequestParams params = new RequestParams();
        params.put("action", "contact");
        params.put("deviceid", deviceId);
        Log.e("para", params.toString());
        // The handler drives the rest of the screen: onStart shows the dialog, and the success or
        // failure branches close it and fill the views.
        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every failure ends here, with a generic message instead of the server text.
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(SchoolInfoActivity.this, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("info_respose", response.toString());
                try {
                    // A reply counts as successful only if "status" exists and equals "success" in
                    // any letter case; otherwise its "msg" is shown, and a missing "msg" throws
                    // JSONException, which lands in the catch.
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                        dialog.dismiss();
                        JSONArray jsonArray = response.getJSONArray("data");
                        // An empty data array shows "Data Not Found" and never attaches the map,
                        // so the map-loading dialog stays up.
                        if (jsonArray.length() > 0) {
                            // The bound is 0, so only the first data entry is read even when the
                            // array holds more.
                            for (int loopCounter = 0; loopCounter <= 0; loopCounter++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(loopCounter);
                                collapsingToolbar.setTitle(jsonObject.getString("name"));
                                schoolName = jsonObject.getString("name");
                                // Double.parseDouble takes the coordinate as a string, so a
                                // non-numeric "lat" or "lng" throws NumberFormatException, which
                                // the handler below catches with JSONException.
                                latitude = Double.parseDouble(jsonObject.getString("lat"));
                                longitude = Double.parseDouble(jsonObject.getString("lng"));
                                phoneText.setText(jsonObject.getString("phone"));
                                mobileText.setText(jsonObject.getString("mobile"));
                                addressText.setText(jsonObject.getString("address"));
                                websiteText.setText(jsonObject.getString("website"));
                                emailText.setText(jsonObject.getString("email"));
                                // The logo URL is a fixed host prefix followed by the entry's
                                // "mediapath".
                                Glide.with(SchoolInfoActivity.this).load("http://school.example/" + jsonObject.getString("mediapath")).into(logoImage);
                            }
                            // The callback is registered after the loop, so the coordinates it
                            // reads are already stored when it fires.
                            SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.fragment);
                            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    // A school at exactly 0.0, 0.0 counts as not yet loaded, so
                                    // only the loading dialog is closed instead of placing
                                    // the map; any other pair, even one parsed from a bad
                                    // response, goes on to the map.
                                    if (latitude == 0.0 && longitude == 0.0) {
                                        loadingDialog.dismiss();
                                    } else {
                                        map = googleMap;
                                        // Permission handling waits until the map has drawn, so
                                        // the dialog closes and the camera moves only on a
                                        // rendered map.
                                        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                            @Override
                                            public void onMapLoaded() {
                                                loadingDialog.dismiss();
                                                // Below API 23 permissions are granted at install
                                                // time, so the camera is placed directly.
                                                if (Build.VERSION.SDK_INT >= 23) {
                                                    int coarse = ContextCompat.checkSelfPermission(SchoolInfoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                                                    int fine = ContextCompat.checkSelfPermission(SchoolInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                                                    // Both coarse and fine must be granted; if either is
                                                    // missing, both are requested with code 100 and
                                                    // onRequestPermissionsResult carries on.
                                                    if (coarse != PackageManager.PERMISSION_GRANTED || fine != PackageManager.PERMISSION_GRANTED) {
                                                        ActivityCompat.requestPermissions(SchoolInfoActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                                                    } else {
                                                        showSchoolLocation();
                                                    }
                                                } else {
                                                    showSchoolLocation();
                                                }
                                            }
                                        });
                                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                        UiSettings settings = map.getUiSettings();
                                        settings.setZoomControlsEnabled(true);
                                        // The my-location layer needs at least one of the two
                                        // permissions; with neither, the method returns here and
                                        // the map keeps only its zoom controls. A grant given
                                        // later through the prompt does not return to this line.
                                        if (ActivityCompat.checkSelfPermission(SchoolInfoActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(SchoolInfoActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        map.setMyLocationEnabled(true);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(SchoolInfoActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(SchoolInfoActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException | NumberFormatException e) {
                    dialog.dismiss();
                    Toast.makeText(SchoolInfoActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed already leaves for HomeActivity, so the return value only tells the
        // framework that default up handling did not run.
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back unconditionally starts a new HomeActivity, then finishAffinity closes this screen
        // and the activities below it in the task that share its affinity, so back from
        // HomeActivity does not return here.
        Intent in = new Intent(SchoolInfoActivity.this, HomeActivity.class);
        startActivity(in);
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the updates showSchoolLocation asked for end with the screen
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    private String getLocationProvider() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // An empty Criteria sets no requirement; with enabledOnly true, getBestProvider picks
        // among enabled providers or returns null when none is enabled.
        Criteria criteria = new Criteria();
        String provider = locationManager.getBestProvider(criteria, true);

        // Both a null provider and one found disabled give a toast and a null result, which
        // showSchoolLocation treats as a reason to stop.
        if (provider == null || !locationManager.isProviderEnabled(provider)) {
            String text = "No location provider enabled!";
            Toast.makeText(SchoolInfoActivity.this, text, Toast.LENGTH_LONG).show();
            Log.i("MYTAG", text);

            return null;
        }
        return provider;
    }

    final void showSchoolLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        final String provider = getLocationProvider();
        if (provider == null) return;
        try {
            // Asks for updates at least 1000 ms and 1 m apart; this class's listener methods are
            // empty, so the fixes themselves are not used, and onDestroy removes the request.
            locationManager.requestLocationUpdates(provider, 1000, 1, this);
            // May be null when the provider has no cached fix yet; the device location only
            // decides whether the block runs, while the camera and marker use the school's
            // coordinates.
            Location location = locationManager.getLastKnownLocation(provider);

            // show the school's position once a location fix is available
            if (location != null) {
                LatLng schoolPosition = new LatLng(latitude, longitude);
                map.animateCamera(CameraUpdateFactory.newLatLng(schoolPosition));

                // camera on the school with zoom, bearing and tilt
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(schoolPosition);
                // Zoom 15 is roughly street level, bearing 90 puts east at the top of the screen,
                // and tilt 40 leans the view 40 degrees from straight down.
                builder.zoom(15.0F);
                builder.bearing(90.0F);
                builder.tilt(40.0F);
                CameraPosition position = builder.build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(position));

                // add a marker onto the school's position
                final MarkerOptions markerOption = new MarkerOptions();
                markerOption.title(schoolName);
                markerOption.snippet("....");
                markerOption.position(schoolPosition);
                // showInfoWindow opens the bubble with the school name and the fixed snippet at
                // once; markers are never removed, so each further call to this method adds
                // another marker on the same spot.
                map.addMarker(markerOption).showInfoWindow();

            } else {
                String text = "Location not found!";
                Toast.makeText(SchoolInfoActivity.this, text, Toast.LENGTH_LONG).show();
                Log.i("MYTAG", text);
            }

        } catch (SecurityException exception) {
            String text = "Show My Location Error: " + exception.getMessage();
            Toast.makeText(SchoolInfoActivity.this, text, Toast.LENGTH_LONG).show();
            Log.e("MYTAG", "Show My Location Error:" + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Empty: live fixes are requested but not acted on, and only the last known location is
     * checked.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Code 100 is the one passed to requestPermissions in onMapLoaded.
        if (requestCode == 100) {
            // grantResults follows the order requested there, coarse then fine; an interrupted
            // request gives an empty array, which the length check sends to the denied branch.
            if (grantResults.length > 1 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                Toast.makeText(this, "Permission granted!", Toast.LENGTH_LONG).show();

                // all permission is granted for now.

                // show my location
                showSchoolLocation();
            } else {
                Toast.makeText(this, "Permission denied!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
