/*
 * Lists the logged-in student's pickup requests. onCreate reads the device token, student id,
 * photo and name from the session, then sets up a RecyclerView backed by the activity's own
 * pickups list. When the network is up, it posts a "pickupreqlist" action. Each entry in the
 * response's "data" array becomes a PickupItem with its date reformatted and is appended to that
 * shared list. The adapter is told to redraw once, after the loop. The floating button opens
 * PickupSMSActivity, and back or Up goes to HomeActivity while clearing the task below. The fetch
 * runs only from onCreate, so fresh data needs a new instance of this screen.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import liveon.does.com.ssacademy.Adapter.PickupAdapter;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.PickupItem;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPickupsActivity extends AppCompatActivity {
    Toolbar toolbar;
    CircleImageView loginStudentImage;
    TextView loginNameText;
    UserSession userSession;
    private RecyclerView pickupRecycler;
    PickupAdapter adapter;
    /**
     * This is the same list instance handed to PickupAdapter. The response loop appends to it in
     * place, and the adapter redraws once notifyDataSetChanged is called.
     */
    List<PickupItem> pickups = new ArrayList<>();
    /**
     * Sent as "deviceid"; stays empty when the session holds no token.
     */
    private String deviceId = "";
    /**
     * Sent as "stdid" to choose whose requests are returned; stays empty when the session holds no
     * student id.
     */
    private String studentId = "";

    @Override
    public final boolean onSupportNavigateUp() {
        // Up goes through onBackPressed, so it also opens HomeActivity and clears the task.
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MyPickupsActivity.this, HomeActivity.class);
        startActivity(intent);
        // Finishes this activity and all activities below it in the task that share its affinity,
        // leaving the newly started HomeActivity.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pickups);

        toolbar = findViewById(R.id.toolbar);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        loginNameText = findViewById(R.id.login_name);
        loginStudentImage = findViewById(R.id.login_stu);

        // toolbar as action bar with title and home button
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("My Pickups");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AnimationUtils.loadAnimation(MyPickupsActivity.this, R.anim.button_anim);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so back from the new-request screen returns to
                // this list.
                Intent intent = new Intent(MyPickupsActivity.this, PickupSMSActivity.class);
                startActivity(intent);
            }
        });
        userSession = new UserSession(this);
        if(userSession!=null){
            String loginDeviceId=userSession.getDeviceToken();
            String loginStudentId=userSession.getStudentId();
            String loginPhoto=userSession.getStudentPic();
            String loginName=userSession.getStudentName();
            if(loginDeviceId!=null){
                deviceId=loginDeviceId;
            }
            if(loginStudentId!=null){
                studentId=loginStudentId;
            }
            if(loginPhoto!=null){
                // The literal string "null" or an empty value shows the default student drawable.
                if(loginPhoto.equals("null")||loginPhoto.equals("")){
                    Glide.with(this).load(R.drawable.stu).into(loginStudentImage);

                }else {
                    Glide.with(this).load(loginPhoto).into(loginStudentImage);

                }
            }
            if(loginName!=null){
                // With limit 3 the name splits at most twice, and only the first word is shown in
                // the header.
                String[] nameParts = loginName.split(" ",3);
                String firstName = nameParts[0];

                loginNameText.setText(firstName);
            }
        }

        pickupRecycler = findViewById(R.id.my_puckup_recycler);
        adapter = new PickupAdapter(MyPickupsActivity.this, pickups);
        // Content changes do not resize the RecyclerView itself.
        pickupRecycler.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        pickupRecycler.setLayoutManager(layoutManager);
        pickupRecycler.addItemDecoration(new DividerItemDecoration(MyPickupsActivity.this, DividerItemDecoration.VERTICAL));
        pickupRecycler.setItemAnimator(new DefaultItemAnimator());
        pickupRecycler.setAdapter(adapter);

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            final ProgressDialog dialog = new ProgressDialog(MyPickupsActivity.this);
            dialog.setMessage("Loading.....");
            // Unlike the other screens the spinner cannot be closed by the user; it stays until a
            // callback dismisses it.
            dialog.setCancelable(false);
            RequestParams params = new RequestParams();
            params.put("stdid",studentId );
            params.put("deviceid", deviceId);
            params.put("action", "pickupreqlist");


            ApiClient.send(params, new JsonHttpResponseHandler() {
                @Override
                public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Both failure overloads end here, with the spinner dismissed and a generic
                    // toast shown.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    Toast.makeText(MyPickupsActivity.this, "Error occured", Toast.LENGTH_LONG).show();

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

                @Override
                public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("event_respose", response.toString());
                    try {
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            // The spinner is dismissed before the data check, so the empty-list
                            // branch needs no dismiss of its own.
                            dialog.dismiss();

                            JSONArray data=response.getJSONArray("data");
                            // An empty array shows "Data Not Found" and leaves the list empty.
                            if(data.length()>0) {
                                for(int i=0;i<data.length();i++){
                                    JSONObject pickupObject=data.getJSONObject(i);

                                    SimpleDateFormat dateFormatIn = new SimpleDateFormat("yyyy-MM-dd");
                                    SimpleDateFormat dateFormatOut = new SimpleDateFormat("dd MMM yyyy");
                                    // The input is parsed as yyyy-MM-dd in the default locale. A
                                    // value that does not match throws ParseException, which is
                                    // caught below and ends the loop.
                                    Date dateObj = dateFormatIn.parse(pickupObject.getString("date"));
                                    // Day, month and year are formatted separately with Locale.US
                                    // and joined with spaces. This gives a two-digit day, a
                                    // three-letter English month and a four-digit year.
                                    String day = new SimpleDateFormat("dd", Locale.US).format(dateObj);
                                    String monthName= new SimpleDateFormat("MMM", Locale.US).format(dateObj);
                                    String year=new SimpleDateFormat("yyyy",Locale.US).format(dateObj);
                                    PickupItem pickupItem=new PickupItem();
                                    // getString throws on any missing key. That stops the loop and
                                    // jumps to the generic error toast, and items already appended
                                    // stay in the list.
                                    pickupItem.name=pickupObject.getString("name");
                                    pickupItem.relation=pickupObject.getString("relation");
                                    pickupItem.date=day+" "+monthName+" "+year;
                                    pickupItem.time=pickupObject.getString("time");
                                    pickupItem.reason=pickupObject.getString("reason");
                                    pickupItem.mediaPath=pickupObject.getString("mediapath");
                                    pickupItem.reqStatus=pickupObject.getString("reqstatus");
                                    pickupItem.pickupId=pickupObject.getString("pickupid");
                                    pickups.add(pickupItem);
                                }
                                // refresh the list
                                adapter.notifyDataSetChanged();
                            }else {
                                Toast.makeText(MyPickupsActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dialog.dismiss();
                            // A non-success status shows the server's "msg" and adds nothing to
                            // the list.
                            Toast.makeText(MyPickupsActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(MyPickupsActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onStart() {
                    super.onStart();
                    // Shows the spinner when the request starts; the guard prevents a second show.
                    if (!dialog.isShowing())
                        dialog.show();
                }
            });
        } else {
            // No request is sent, so the list stays empty.
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }
}
