/*
 * Entry screen that sends a signed-out user to MainActivity and, for a signed-in one, starts both
 * location services, fetches the current child's details and shows tiles that each open one
 * screen. onCreate checks the session first and returns early on redirect, so nothing else runs
 * then. The "studentdetail" answer is written into UserSession through saveStudentInfo, and the
 * static showStudent reads it back to fill the toolbar. Other activities call the same static
 * method, so they show what this screen last saved. tileIds and screens are parallel arrays
 * matched by index in onClick.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Custom.LocationService;
import liveon.does.com.ssacademy.Custom.LocationService2;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

/**
 * The app's start and hub: a signed-out user is sent to the login screen; otherwise the current
 * child is loaded into the session and one tile per screen is shown.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView nameText;
    CircleImageView profileImage;
    UserSession session;
    /**
     * Both default to empty, so the request carries these fields even when the session values are
     * null.
     */
    private String deviceId = "", studentId = "";

    // tile ids, in the same order as the screens they open
    private final int[] tileIds = {R.id.tile_profile, R.id.tile_attendance, R.id.tile_chart,
            R.id.tile_homework, R.id.tile_circulars, R.id.tile_documents, R.id.tile_downloads,
            R.id.tile_events, R.id.tile_gallery, R.id.tile_holidays, R.id.tile_leave,
            R.id.tile_feedback, R.id.tile_pickups, R.id.tile_notifications, R.id.tile_school,
            R.id.tile_follow, R.id.tile_children, R.id.tile_lectures, R.id.tile_live};
    /**
     * Must keep the length and order of tileIds; onClick uses the tile's index here, e.g.
     * tile_gallery at index 8 opens GalleryActivity at index 8.
     */
    private final Class<?>[] screens = {ProfileActivity.class, AttendanceActivity.class,
            AttendanceDetailActivity.class, HomeworkActivity.class, CircularActivity.class,
            DocumentActivity.class, DownloadActivity.class, EventActivity.class,
            GalleryActivity.class, HolidayActivity.class, ApplyLeaveActivity.class,
            FeedbackhistoryActivity.class, MyPickupsActivity.class, NotificationActivity.class,
            SchoolInfoActivity.class, FollowUsActivity.class, SelectChildActivity.class,
            LectureActivity.class, LiveLectureListActivity.class};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new UserSession(this);

        // Not signed in: the login screen gets the push token (may be null) as "dev_id".
        if (!session.isLoggedIn() || !session.isOtpVerified()) {
            // The push token is read from the "ah_firebase" preferences under "regId".
            SharedPreferences firebasePreferences = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
            Bundle bundle = new Bundle();
            bundle.putString("dev_id", firebasePreferences.getString("regId", null));
            Intent intent = new Intent(HomeActivity.this, MainActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            // finish keeps this screen off the back stack behind the login screen, and return
            // skips the layout, services and request below.
            finish();
            return;
        }

        // Signed in means online: LocationService posts the position only then.
        session.setOnlineStatus("true");
        // Both services get a start on every onCreate of a signed-in user; for a service already
        // running, Android delivers another start to the same instance.
        startService(new Intent(this, LocationService.class));
        startService(new Intent(this, LocationService2.class));

        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.toolbar);
        nameText = findViewById(R.id.login_name);
        profileImage = findViewById(R.id.login_stu);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Home");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);

        // Every id in tileIds must exist in activity_home, or findViewById returns null here.
        for (int id : tileIds) {
            findViewById(id).setOnClickListener(this);
        }

        // Read into a field so the request below can use it.
        if (session.getDeviceToken() != null) {
            deviceId = session.getDeviceToken();
        }
        if (session.getStudentId() != null) {
            studentId = session.getStudentId();
        }
        // Shows the child already stored in the session at once; it runs again after the request
        // answers, with the new values.
        showStudent();

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            final ProgressDialog dialog = new ProgressDialog(HomeActivity.this);
            dialog.setMessage("Loading.....");
            dialog.setCancelable(false);
            // the same request ProfileActivity sends for the current child
            RequestParams params = new RequestParams();
            params.put("studentid", studentId);
            params.put("deviceid", deviceId);
            params.put("action", "studentdetail");
            Log.e("para", params.toString());
            ApiClient.send(params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (!dialog.isShowing())
                        dialog.show();
                }

                // Dismisses the dialog before the toast so the screen is usable again after a
                // failure.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    Toast.makeText(HomeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }

                // String.valueOf turns a null error body into "null" before delegating, so both
                // failure overloads end the same way.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // the answer carries the bank details, so only the status is logged
                    Log.d("home_respose", response.optString("status"));
                    try {
                        // Any other status shows the server's "msg"; a missing "msg" throws and
                        // reaches the catch.
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();
                            JSONArray dataArray = response.getJSONArray("data");
                            // Only the first element is used; further entries are ignored.
                            if (dataArray.length() > 0) {
                                JSONObject jsonObject = dataArray.getJSONObject(0);
                                // For example, "uploads/a.jpg" becomes the portal base followed by
                                // that path, while "null" or "" is kept as it is; a missing
                                // "mediapath" throws and reaches the catch.
                                String mediaPath = jsonObject.getString("mediapath");
                                // a missing photo stays "null" or empty, so the screens show the
                                // bundled drawable
                                String picUrl = (!mediaPath.equals("null") && !mediaPath.equals(""))
                                        ? "http://portal.example/" + mediaPath : mediaPath;
                                // keep the current child for the other screens
                                session.saveStudentInfo(jsonObject.getString("stufirstname"),
                                        jsonObject.getString("classid"), jsonObject.getString("staffid"),
                                        jsonObject.getString("stafffirstname"), jsonObject.getString("classname"),
                                        jsonObject.getString("sectionname"), jsonObject.getString("sectionid"),
                                        picUrl);
                                // Redraws the toolbar from the values just saved.
                                showStudent();
                            } else {
                                // The dialog was already dismissed above.
                                Toast.makeText(HomeActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(HomeActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(HomeActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shortcut for this screen's own toolbar views.
     */
    private void showStudent() {
        showStudent(this, session, profileImage, nameText);
    }

    // the stored child's first name and photo in a toolbar; the literal "null" and an empty path
    // both mean there is no photo, so the default picture is used
    static void showStudent(Activity activity, UserSession session, ImageView photo, TextView nameText) {
        // When the stored path or name is null, that view is left as it is.
        String imagePath = session.getStudentPic();
        String name = session.getStudentName();
        if (imagePath != null) {
            if (imagePath.equals("null") || imagePath.equals("")) {
                Glide.with(activity).load(R.drawable.stu).into(photo);
            } else {
                Glide.with(activity).load(imagePath).into(photo);
            }
        }
        if (name != null) {
            // Shows the first space-separated word; with a limit of 3, "A B C D" splits into "A",
            // "B", "C D" and "A" is shown, and a name with no space is shown whole.
            nameText.setText(name.split(" ", 3)[0]);
        }
    }

    @Override
    public void onClick(View view) {
        // Walks every tile id; a view whose id matches none of them starts nothing.
        for (int i = 0; i < tileIds.length; i++) {
            if (view.getId() == tileIds[i]) {
                startActivity(new Intent(HomeActivity.this, screens[i]));
            }
        }
    }
}
