/*
 * Shows one pickup request, passed in as intent extras, alongside the logged-in student's name and
 * photo from the session. It lets the user move the request on: a "NEW" request can be cancelled
 * and a "LEFT SCHOOL" one marked as reached. Either action calls updatePickupStatus, which posts
 * an "uppickreq" action with the session's device token and teacher id. On a success status it
 * starts MyPickupsActivity again and finishes this screen. Back and Up also start
 * MyPickupsActivity and clear the task below. Tapping either photo opens a dialog with a larger
 * copy of the image already on screen.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPickupDetailActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView loginNameText, personNameText, studentNameText, relationText, reasonText,pickupDateText,pickupTimeText;
    TextView cancelButton;
    LinearLayout cancelLayout;
    CircleImageView loginStudentImage;
    ImageView personImage,studentImage;
    CardView cancelCard;
    UserSession userSession;
    /**
     * Filled from the session in onCreate and sent with every status update; stays an empty string
     * when the session has no token.
     */
    private String deviceId = "";
    /**
     * Sent as "teacherid" with each update; stays empty when the session holds no teacher id.
     */
    private String teacherId = "";

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * pickupId comes from the "pickup_id" extra. status is the new request state; the two buttons
     * in onCreate pass "CANCEL" or "REACHED". The response is judged by a case-insensitive
     * "Success" status, as on the other screens.
     */
    public void updatePickupStatus(String pickupId, String status) {
        final ProgressDialog dialog = new ProgressDialog(MyPickupDetailActivity.this);
        dialog.setMessage("Loading.....");
        // No cancel listener is attached, so closing the spinner leaves the request running.
        dialog.setCancelable(true);
        RequestParams params = new RequestParams();

        params.put("deviceid", deviceId);
        params.put("action", "uppickreq");
        params.put("teacherid", teacherId);
        params.put("pickupid", pickupId);
        params.put("reqstatus", status);

        Log.e("para_cancel", params.toString());
        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads end here: the spinner is dismissed and a generic toast is
                // shown.
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(MyPickupDetailActivity.this, "Error occured", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("success_response...", response.toString());
                try {
                    // Any other status, or none, shows the server's "msg" and keeps this screen
                    // open, so the user can tap again.
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        dialog.dismiss();
                        Toast.makeText(MyPickupDetailActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MyPickupDetailActivity.this);
                        // Starting the list screen again lets it fetch the changed status; finish
                        // then removes this detail from the back stack.
                        Intent intent = new Intent(MyPickupDetailActivity.this, MyPickupsActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        dialog.dismiss();
                        Toast.makeText(MyPickupDetailActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Also reached when the response has no "msg" key.
                    dialog.dismiss();
                    Toast.makeText(MyPickupDetailActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public final void onStart() {
                super.onStart();
                // The spinner appears as the request starts; the guard prevents a double show.
                if (!dialog.isShowing())
                    dialog.show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MyPickupDetailActivity.this, MyPickupsActivity.class);
        startActivity(intent);
        // Finishes this activity and every activity below it in the task that shares its affinity.
        // The freshly started list screen is left on its own, so back never returns to an older
        // list or to this detail.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pickup_detail);


        toolbar = findViewById(R.id.toolbar);
        loginNameText = findViewById(R.id.login_name);
        loginStudentImage = findViewById(R.id.login_stu);
        personImage = findViewById(R.id.person_img);
        studentImage = findViewById(R.id.student_img);
        personNameText = findViewById(R.id.person_name);
        studentNameText = findViewById(R.id.student_name);
        relationText = findViewById(R.id.relation);
        reasonText = findViewById(R.id.reason);
        pickupDateText = findViewById(R.id.pickup_date);
        pickupTimeText = findViewById(R.id.pickup_time);
        cancelButton = findViewById(R.id.s_button);
        cancelLayout = findViewById(R.id.lay_cancel);
        cancelCard = findViewById(R.id.cancel_card);

        // toolbar as action bar with title and home button
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Pickup Detail");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        userSession = new UserSession(this);
        // The device token and teacher id feed updatePickupStatus; the photo and name fill the
        // header.
        if (userSession != null) {
            String loginPhoto = userSession.getStudentPic();
            String loginName = userSession.getStudentName();
            String deviceIdString = userSession.getDeviceToken();
            String teacherIdString = userSession.getTeacherId();
            if (deviceIdString != null) {
                deviceId = deviceIdString;
                Log.e("devic...id is : ", deviceId);
            }
            if (teacherIdString != null) {
                teacherId = teacherIdString;
            }
            if (loginPhoto != null) {
                // The literal string "null" is treated like an empty value. The default student
                // drawable then goes into both the header and the student picture.
                if (loginPhoto.equals("null") || loginPhoto.equals("")) {
                    Glide.with(this).load(R.drawable.stu).into(loginStudentImage);
                    Glide.with(this).load(R.drawable.stu).into(studentImage);
                } else {
                    Glide.with(this).load(loginPhoto).into(loginStudentImage);
                    // The student picture reuses the session photo shown in the header.
                    Glide.with(this).load(loginPhoto).into(studentImage);
                }
            }
            if (loginName != null) {
                Log.e("first word is1", String.valueOf(loginName));
                // With limit 3 the name splits at most twice; for example "A B C D" gives ["A",
                // "B", "C D"], and only the first word is shown.
                String[] nameParts = loginName.split(" ", 3);
                String firstName = nameParts[0];
                Log.e("first word is2", String.valueOf(firstName));

                loginNameText.setText(firstName);
            }
        }

        final Intent intent = getIntent();
        personNameText.setText(intent.getStringExtra("name"));
        // The student name comes from the session, not from the intent extras.
        studentNameText.setText(userSession.getStudentName());
        relationText.setText(intent.getStringExtra("relation"));
        reasonText.setText(intent.getStringExtra("reason"));
        pickupDateText.setText(intent.getStringExtra("date"));
        pickupTimeText.setText(intent.getStringExtra("time"));

        // The "pickup_satus" extra is compared case-insensitively. "NEW" offers Cancel, "LEFT
        // SCHOOL" offers Reached, and any other value hides the action area.
        if (intent.getStringExtra("pickup_satus").equalsIgnoreCase("NEW")) {
            cancelLayout.setVisibility(View.VISIBLE);
            cancelButton.setText("Cancel");
            // The listener sits on the whole card. The pickup id is read from the intent at tap
            // time.
            cancelCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatePickupStatus(intent.getStringExtra("pickup_id"), "CANCEL");

                }
            });
        } else if (intent.getStringExtra("pickup_satus").equalsIgnoreCase("LEFT SCHOOL")) {
            cancelLayout.setVisibility(View.VISIBLE);
            cancelButton.setText("Reached");
            cancelCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updatePickupStatus(intent.getStringExtra("pickup_id"), "REACHED");
                }
            });

        } else {
            cancelLayout.setVisibility(View.GONE);
        }
        String imagePath = intent.getStringExtra("photo");
        // The "photo" extra is a relative path. "null" or empty leaves the person image as laid
        // out; otherwise the fixed media base URL is prefixed and the image is loaded.
        if (!imagePath.equals("null") && !imagePath.equals("")) {
            Glide.with(MyPickupDetailActivity.this).load("http://media.example/" + imagePath).into(personImage);
        }
        personImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MyPickupDetailActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.image_zoom, (ViewGroup) findViewById(R.id.layout_root));
                ImageView image = layout.findViewById(R.id.fullimage);

                // Copies the drawable already on screen, so the dialog downloads nothing. It shows
                // whatever image the view holds at the moment of the tap.
                image.setImageDrawable(personImage.getDrawable());
                builder.setView(layout);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Each tap builds a new dialog; Ok only dismisses it.
                builder.show();
            }
        });
        studentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MyPickupDetailActivity.this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.image_zoom, (ViewGroup) findViewById(R.id.layout_root));
                ImageView image = layout.findViewById(R.id.fullimage);

                // Same zoom flow as the person image, using the student picture instead.
                image.setImageDrawable(studentImage.getDrawable());
                builder.setView(layout);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.show();
            }
        });

    }
}
