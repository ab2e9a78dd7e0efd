/*
 * Shows the logged-in student's first name and photo above a single-column list of notifications
 * fetched from the server. onCreate reads ids from UserSession, attaches NotificationAdapter to
 * the shared notificationList, and calls loadNotifications. That method posts action
 * "notification", appends each returned item as a Leave, and then refreshes the adapter. A local
 * BroadcastReceiver, registered in onResume and removed in onPause, subscribes to the "global"
 * topic when registration completes and toasts incoming push messages. onResume also clears the
 * notification tray, and both Back and Up lead to HomeActivity.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Adapter.NotificationAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.Custom.NotificationHelper;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.Leave;

public class NotificationActivity extends AppCompatActivity {
    /**
     * The tag is built from MainActivity's simple name, so this screen's log lines appear under
     * that tag.
     */
    private static final String logTag = MainActivity.class.getSimpleName();
    NotificationAdapter adapter;
    /**
     * The adapter holds this same list, so loadNotifications adds items here and then calls
     * notifyDataSetChanged for them to appear.
     */
    List<Leave> notificationList=new ArrayList<>();
    Toolbar toolbar;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Both start empty, so the request sends empty values when the session has no device token or
     * student id.
     */
    private String deviceId="",studentId="";
    UserSession session;
    CircleImageView profileImage;
    TextView nameText;
    // Receives the registration and push notification broadcasts
    private BroadcastReceiver receiver;
    /**
     * Fetching the Firebase registration id from shared preferences.
     */
    private void logRegistrationId() {
        // Mode 0 is private mode; regId is null when nothing is stored, and it is then logged as
        // "null".
        String regId = getApplicationContext()
                .getSharedPreferences("ah_firebase", 0)
                .getString("regId", null);
        Log.e(logTag, "Firebase reg id: " + regId);
    }
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed has already started HomeActivity, so returning false only tells the
        // framework that Up was not handled here.
        return false;
    }
    @Override
    public void onBackPressed() {
        Intent i=new Intent(this,HomeActivity.class);
        startActivity(i);
        // finishAffinity finishes this activity and the ones below it in the task that share its
        // affinity, so Back cannot return to earlier screens.
        ActivityCompat.finishAffinity(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        nameText = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);
        session=new UserSession(this);
        if(session!=null){
            String deviceIdValue=session.getDeviceToken();
            String studentIdValue = session.getStudentId();
            String studentImage = session.getStudentPic();
            String name = session.getStudentName();
            if(deviceIdValue!=null){
                deviceId=deviceIdValue;
                Log.e("devic...id is : ",deviceId);
            }
            if(studentIdValue!=null){
                studentId=studentIdValue;
            }
            // A null picture skips loading. The text "null" or an empty string loads the bundled
            // drawable, and any other value is loaded as a source by Glide.
            if (studentImage != null) {
                (!(studentImage.equals("null") || studentImage.equals(""))
                        ? Glide.with(this).load(studentImage)
                        : Glide.with(this).load(R.drawable.stu)).into(profileImage);
            }
            if (name != null) {
                Log.e("first word is1",String.valueOf(name));
                // The limit of 3 gives at most three parts, with the rest kept in the last one.
                // For example, "A B C D" gives "A", "B" and "C D", and only "A" is shown; an empty
                // name yields one empty part.
                String[] nameParts = name.split(" ",3);
                Log.e("first word is2",String.valueOf(nameParts[0]));
                nameText.setText(nameParts[0]);
            }
        }
        recyclerView=(RecyclerView)findViewById(R.id.recycler_download);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Notifications");
        String hex = "#FFFFFF";
        int color = Color.parseColor(hex);
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The extras are read but the result is never used.
        getIntent().getExtras();
        adapter = new NotificationAdapter(this,notificationList);
        // A grid with a single span lays items out as a vertical list, matching the span count of
        // 1 fixed in SpacingItemDecoration.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        // Converting 0 dip always gives 0 px, so the decoration is installed with zero spacing and
        // adds no gaps.
        recyclerView.addItemDecoration(new SpacingItemDecoration(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,getResources().getDisplayMetrics()))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The request is asynchronous; items arrive later through the handler, after onCreate has
        // finished.
        loadNotifications();
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.BOTTOM);
        slide.setDuration(1000);
        getWindow().setEnterTransition(slide);
        // Initiate push notification fields
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // subscribe to the "global" topic
                    FirebaseMessaging.getInstance().subscribeToTopic("global");
                    logRegistrationId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

        logRegistrationId();
    }
    @Override
    public void onPause() {
        // unregister the receiver from the local broadcast manager
        // Every filter record for this receiver is marked and removed from each action's list. An
        // action left with no receivers is dropped entirely, so no later broadcast reaches this
        // paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // One receiver is registered for both actions. Registering in onResume and removing in
        // onPause means broadcasts arrive only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("pushNotification"));
        NotificationHelper.cancelNotifications(getApplicationContext());
        // clearing the notification tray
    }
    /**
     * Sets item offsets by column. This constructor always uses one span with edges included.
     */
    public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;
        private int spanCount;
        private boolean includeEdge;

        public SpacingItemDecoration(int spacing) {
            this.spanCount = 1;
            this.spacing = spacing;
            this.includeEdge =true;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // With spanCount 1, every position falls in column 0.
            int column = position % this.spanCount;
            if (this.includeEdge) {
                // Example with spacing 8 and one span: left = 8 - 0 = 8, right = 1*8/1 = 8, top =
                // 8 only for position 0, and bottom = 8 for every item. Items are then 8 apart
                // vertically, with 8 at the outer edges; with this file's spacing of 0, all
                // offsets are 0.
                outRect.left = this.spacing - column * this.spacing / this.spanCount;
                outRect.right = (column + 1) * this.spacing / this.spanCount;
                if (position < this.spanCount) {
                    outRect.top = this.spacing;
                }
                outRect.bottom = this.spacing;
            } else {
                outRect.left = column * this.spacing / this.spanCount;
                outRect.right = this.spacing - (column + 1) * this.spacing / this.spanCount;
                if (position >= this.spanCount) {
                    outRect.top = this.spacing;
                }
            }
        }

    }
    private void loadNotifications() {
        boolean connected = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (connected) {
            Log.e("jay"," prepareNotification");
            final ProgressDialog dialog;
            dialog = new ProgressDialog(NotificationActivity.this);
            dialog.setMessage("Loading.....");
            // The dialog cannot be dismissed by the user; it stays until a handler dismisses it.
            dialog.setCancelable(false);
            RequestParams params = new RequestParams();
            params.put("stdid",studentId);
            params.put("deviceid",deviceId);
            params.put("action", "notification");
            ApiClient.send(params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (!dialog.isShowing())
                        dialog.show();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("profile_respose", response.toString());
                    try {
                        if (response.has("status")
                                && response.getString("status").equalsIgnoreCase("success")){
                                // The dialog is dismissed before parsing starts, so it is already
                                // closed if a date fails to parse.
                                dialog.dismiss();
                                JSONArray dataArray=response.getJSONArray("data");
                                // An empty data array only shows "Data Not Found" and leaves the
                                // list as it was.
                                if(dataArray.length()>0) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject notificationObject = dataArray.getJSONObject(i);
                                        // Each add_date is parsed as year-month-day and
                                        // reformatted as day, abbreviated month name and year,
                                        // using the default locale.
                                        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
                                        // A date that does not parse throws ParseException and
                                        // ends the loop. Items added before it stay in the list,
                                        // but notifyDataSetChanged is not reached, and the error
                                        // is only printed.
                                        String date = targetFormat.format(originalFormat.parse(notificationObject.getString("add_date")));
                                        // The Leave model is filled with the message, the
                                        // formatted date, the media path and the notification
                                        // type, in that order.
                                        Leave notification = new Leave(notificationObject.getString("msg"), date,notificationObject.getString("mediapath"),notificationObject.getString("nottype"));
                                        notificationList.add(notification);
                                    }
                                    adapter.notifyDataSetChanged();
                                }else {
                                    Toast.makeText(NotificationActivity.this,"Data Not Found",Toast.LENGTH_LONG).show();
                                }
                            } else {
                                dialog.dismiss();
                                // Any status other than success shows the server's msg; a missing
                                // "msg" throws JSONException and falls through to the generic
                                // toast.
                                Toast.makeText(NotificationActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(NotificationActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    // Both failure paths end here, closing the dialog and showing a fixed message.
                    Toast.makeText(NotificationActivity.this, "Error occured 111111", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }
}
