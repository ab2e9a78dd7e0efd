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

import androidx.appcompat.app.e;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.a.a.a.e_2;

import com.bumptech.glide.c_2;
import com.google.firebase.iid.FirebaseInstanceId;
import com.h.a.a.g;
import com.h.a.a.n;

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

public class NotificationActivity extends e {
    /**
     * The tag is taken from MainActivity, so log lines from this screen appear under that name.
     */
    private static final String logTag = MainActivity.class.getSimpleName();
    NotificationAdapter adapter;
    List<Leave> notificationList=new ArrayList<>();
    Toolbar toolbar;
    RecyclerView recyclerView;
    RecyclerView.i layoutManager;
    /**
     * These start as empty strings, so a session without values sends "" to the server rather than
     * null.
     */
    private String deviceId="",studentId="";
    UserSession sessionManager;
    CircleImageView profileImage;
    TextView nameText;
    // Receives the registration and push notification broadcasts
    private BroadcastReceiver receiver;
    /**
     * Fetching the Firebase registration id from shared preferences.
     */
    private void logRegistrationId() {
        String regId = getApplicationContext()
                .getSharedPreferences("ah_firebase", 0)
                .getString("regId", null);
        Log.e(logTag, "Firebase reg id: " + regId);
    }
    @Override
    public final boolean b() {
        onBackPressed();
        // Returns false after going back, unlike NeedHelpActivity, which returns true.
        return false;
    }
    @Override
    public void onBackPressed() {
        // Back always opens HomeActivity explicitly instead of returning to whatever screen came
        // before.
        Intent i=new Intent(this,HomeActivity.class);
        startActivity(i);
        androidx.core.app.a_2.a(this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        nameText = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);
        sessionManager=new UserSession(this);
        if(sessionManager!=null){
            String deviceIdValue=sessionManager.getDeviceToken();
            String studentIdValue = sessionManager.getUserId();
            String studentImage = sessionManager.getStudentPic();
            String name = sessionManager.getStudentName();
            if(deviceIdValue!=null){
                deviceId=deviceIdValue;
                Log.e("devic...id is : ",deviceId);
            }
            if(studentIdValue!=null){
                studentId=studentIdValue;
            }
            // Both the text "null" and an empty string count as "no image" and fall back to the
            // bundled drawable.
            if (studentImage != null) {
                (!(studentImage.equals("null") || studentImage.equals(""))
                        ? c_2.a(this).a(studentImage)
                        : c_2.a(this).a(R.drawable.stu)).a(profileImage);
            }
            if (name != null) {
                Log.e("first word is1",String.valueOf(name));
                // Only the first space-separated word is shown. The limit of 3 keeps the split
                // from breaking up the rest of the name.
                String[] separated = name.split(" ",3);
                Log.e("first word is2",String.valueOf(separated[0]));
                nameText.setText(separated[0]);
            }
        }
        recyclerView=(RecyclerView)findViewById(R.id.recycler_download);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        d().a().a("Notifications");
        String hex = "#FFFFFF";
        int color = Color.parseColor(hex);
        toolbar.setTitleTextColor(color);
        d().a().a(true);
        d().a().a();
        // The extras are read here, but nothing is done with them.
        getIntent().getExtras();
        adapter = new NotificationAdapter(this,notificationList);
        layoutManager = new GridLayoutManager(1);
        recyclerView.setLayoutManager(layoutManager);
        // applyDimension with unit 1 converts 0 dp, which is always 0 px. Every item therefore
        // gets zero spacing.
        recyclerView.a(new SpacingItemDecoration(Math.round(TypedValue.applyDimension(1, 0,getResources().getDisplayMetrics()))));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.c_2());
        recyclerView.setAdapter(adapter);
        // Starts loading before the receiver below exists. This is fine because the receiver is
        // only registered in onResume, which runs later.
        prepareNotification();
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
                    com.google.firebase.messaging.a_2 messaging = com.google.firebase.messaging.a_2.a();
                    String topic = "global";
                    // The literal "global" never starts with "/topics/", so this branch and the
                    // substring never run.
                    if ("global".startsWith("/topics/")) {
                        Log.w("FirebaseMessaging",
                                "Format /topics/topic-name is deprecated. Only 'topic-name' should be used in subscribeToTopic.");
                        topic = "global".substring(8);
                    }
                    // The topic must match the allowed format in the message, 1 to 900 characters.
                    // Otherwise subscribing throws from inside onReceive.
                    if (topic == null || !com.google.firebase.messaging.a_2.a.matcher(topic).matches()) {
                        throw new IllegalArgumentException("Invalid topic name: " + topic
                                + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}");
                    }
                    FirebaseInstanceId instanceId = messaging.b;
                    // The "S!" prefix is joined onto the topic name before the call.
                    instanceId.a("S!" + topic);
                    logRegistrationId();
                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    String message = intent.getStringExtra("message");
                    Toast.makeText(getApplicationContext(), "Push notification: " + message, Toast.LENGTH_LONG).show();
                }
            }
        };

        // Logs whatever id is already stored. It prints null until a registration has saved
        // "regId".
        logRegistrationId();
    }
    @Override
    public void onPause() {
        // unregister the receiver from the local broadcast manager
        androidx.h.a.a_2 broadcastManager = androidx.h.a.a_2.a(this);
        // Every filter record for this receiver is marked and removed from each action's list. An
        // action left with no receivers is dropped entirely, so no later broadcast reaches this
        // paused screen.
        BroadcastReceiver registered = receiver;
        synchronized (broadcastManager.b) {
            ArrayList<androidx.h.a.a_2.b_2> filters = broadcastManager.b.remove(registered);
            if (filters != null) {
                // Lists are walked from the end so that removing by index does not skip the next
                // element.
                for (int i = filters.size() - 1; i >= 0; i--) {
                    androidx.h.a.a_2.b_2 filterRecord = filters.get(i);
                    filterRecord.d = true;
                    for (int j = 0; j < filterRecord.a.countActions(); j++) {
                        String action = filterRecord.a.getAction(j);
                        ArrayList<androidx.h.a.a_2.b_2> receivers = broadcastManager.c.get(action);
                        if (receivers != null) {
                            for (int k = receivers.size() - 1; k >= 0; k--) {
                                androidx.h.a.a_2.b_2 record = receivers.get(k);
                                if (record.b == registered) {
                                    record.d = true;
                                    receivers.remove(k);
                                }
                            }
                            if (receivers.size() <= 0) {
                                broadcastManager.c.remove(action);
                            }
                        }
                    }
                }
            }
        }
        // Unregistering happens before super.onPause. This mirrors onResume, which registers after
        // super.onResume.
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered once per action. Each resume adds both registrations again, and the removal
        // in onPause takes them all out.
        androidx.h.a.a_2.a(this).a(receiver,
                new IntentFilter("registrationComplete"));
        androidx.h.a.a_2.a(this).a(receiver,
                new IntentFilter("pushNotification"));
        // Opening this screen clears the tray, since its contents are shown in the list.
        NotificationHelper.cancelNotifications(getApplicationContext());
        // clearing the notification tray
    }
    public final class SpacingItemDecoration extends RecyclerView.h {
        private int spacing;
        private int spanCount;
        private boolean includeEdge;

        public SpacingItemDecoration(int spacing) {
            this.spanCount = 1;
            this.spacing = spacing;
            this.includeEdge =true;
        }

        @Override
        public final void a(Rect outRect, View view) {
            int position = RecyclerView.d(view);
            // spanCount is fixed at 1, so column is always 0. With includeEdge set, left =
            // spacing, right = spacing, and only position 0 gets a top inset. For example, spacing
            // 8 gives 8/8/8 on the first item and 8/8/0 on the rest, plus bottom 8.
            int column = position % this.spanCount;
            if (this.includeEdge) {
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
    private void prepareNotification() {
        boolean connected = NetworkUtils.isNetworkAvailable(getApplicationContext());
        if (connected) {
            Log.e("jay"," prepareNotification");
            final ProgressDialog dialog;
            dialog = new ProgressDialog(NotificationActivity.this);
            dialog.setMessage("Loading.....");
            // Not cancelable, so the user cannot close the dialog while the list is loading.
            dialog.setCancelable(false);
            n params = new n();
            params.a("stdid",studentId);
            params.a("deviceid",deviceId);
            params.a("action", "notification");
            ApiClient.send(params, new g() {
                @Override
                public void d() {
                    super.d();
                    if (!dialog.isShowing())
                        dialog.show();
                }

                @Override
                public void a(int statusCode, e_2[] headers, JSONObject response) {
                    super.a(statusCode, headers, response);
                    Log.d("profile_respose", response.toString());
                    try {
                        if (response.has("status")
                                && response.getString("status").equalsIgnoreCase("success")){
                                dialog.dismiss();
                                JSONArray jA=response.getJSONArray("data");
                                // Items are appended to notificationList, so calling this again
                                // would add duplicates rather than replace the list.
                                if(jA.length()>0) {
                                    for (int i = 0; i < jA.length(); i++) {
                                        JSONObject jO = jA.getJSONObject(i);
                                        // Reformats dates. For example, "2020-03-05" becomes "05
                                        // Mar 2020". A value that does not match yyyy-MM-dd throws
                                        // ParseException.
                                        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
                                        String date = targetFormat.format(originalFormat.parse(jO.getString("add_date")));
                                        Leave leave = new Leave(jO.getString("msg"), date,jO.getString("mediapath"),jO.getString("nottype"));
                                        notificationList.add(leave);
                                    }
                                    // The adapter is refreshed once after all items are added, not
                                    // after each one.
                                    adapter.a.a();
                                }else {
                                    // An empty data array counts as success with no items, and the
                                    // dialog has already been dismissed.
                                    Toast.makeText(NotificationActivity.this,"Data Not Found",Toast.LENGTH_LONG).show();
                                }
                            } else {
                                dialog.dismiss();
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
                public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
                    super.a(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    Toast.makeText(NotificationActivity.this, "Error occured 111111", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }
}
