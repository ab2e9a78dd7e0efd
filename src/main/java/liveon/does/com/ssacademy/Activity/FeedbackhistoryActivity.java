/*
 * Shows the student's past feedback in a list and offers a button to write new feedback. onCreate
 * reads the device token and student id from UserSession, shows the picture and first name, wires
 * a RecyclerView to FeedbackAdapter over the feedbackHistory list, then requests action
 * "feedbackhistory". Each returned record becomes a FeedbackHistory with a reformatted date, a
 * placeholder for an empty remark and the current clock time. Records are appended to that shared
 * list, and the adapter is told to redraw once the loop ends. Back and up both go to HomeActivity.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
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
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import liveon.does.com.ssacademy.Adapter.FeedbackAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.model.FeedbackHistory;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackhistoryActivity extends AppCompatActivity {

    Toolbar toolbar;
    CircleImageView profileImage;
    TextView nameText;
    UserSession session;


    /**
     * These stay empty when the session has no value, and are sent to the server as they are.
     */
    private String deviceId = "";
    private String studentId = "";
    /**
     * Shared with the adapter by reference: rows appear only after items are added here and
     * notifyDataSetChanged is called.
     */
    List<FeedbackHistory> feedbackHistory = new ArrayList<>();

    private RecyclerView recyclerView;
    FeedbackAdapter adapter;

    @Override
    public void onBackPressed() {
        // Back always goes to HomeActivity. finishAffinity closes this activity and the ones below
        // it in the task with the same affinity, so an earlier history screen left below after a
        // feedback submission is closed too.
        Intent intent = new Intent(FeedbackhistoryActivity.this, HomeActivity.class);
        startActivity(intent);
        ActivityCompat.finishAffinity(FeedbackhistoryActivity.this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning false leaves all navigation to onBackPressed.
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbackhistory);
        FloatingActionButton addFeedbackButton = (FloatingActionButton)findViewById(R.id.fab);
        toolbar = findViewById(R.id.toolbar);
        nameText = findViewById(R.id.login_name);
        profileImage = findViewById(R.id.login_stu);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Feedback History");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        addFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(FeedbackhistoryActivity.this, FeedbackActivity.class);
                startActivity(i);
            }
        });


        session = new UserSession(this);
        if (session != null) {
            String sessionDeviceId= session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            String imagePath= session.getStudentPic();

            String name= session.getStudentName();

            if (sessionDeviceId != null){
                deviceId = sessionDeviceId;
                Log.e("devic...id is : ",deviceId);
            }
            if (sessionStudentId != null)
                studentId= sessionStudentId;
            // A null path loads nothing; the text "null" or an empty path falls back to the
            // bundled picture.
            if(imagePath!=null){
                RequestBuilder<Drawable> thumbnailRequest;
                if (!imagePath.equals("null") && !imagePath.equals("")) {
                    thumbnailRequest = Glide.with(FeedbackhistoryActivity.this).load(imagePath);}
                else
                    thumbnailRequest =Glide.with(FeedbackhistoryActivity.this).load(R.drawable.stu);
                thumbnailRequest.into(profileImage);
            }
            if (name !=null) {
                Log.e("first word is1", String.valueOf(name));
                // Only the first space-separated word is shown; a name without spaces is shown
                // whole.
                String firstWord = name.split(" ", 3)[0];

                Log.e("first word is2", String.valueOf(firstWord));

                nameText.setText(firstWord);

            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_feebList);
        adapter = new FeedbackAdapter(this, feedbackHistory);

        // Tells the RecyclerView that changes in the adapter's content do not change its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Without network no request is sent and the list stays empty.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.e("alex"," prepare feedback");
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Loading.....");
            // Not cancelable, so the dialog stays until the request ends.
            dialog.setCancelable(false);
            RequestParams para = new RequestParams();
            para.put("action", "feedbackhistory");
            para.put("deviceid", deviceId);
            para.put("studentid", studentId);
            Log.e("para",para.toString());

            ApiClient.send(para, new JsonHttpResponseHandler() {
                @Override
                public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("feedback_respose", response.toString());
                    try {
                        String displayDate="";
                        // The status match ignores case. Any other status shows the server's msg,
                        // and a missing msg or data key ends in the generic error toast.
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();
                            JSONArray jsonArray = response.getJSONArray("data");
                            // An empty array only shows a toast and the list stays without rows.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject feedbackJson = jsonArray.getJSONObject(i);

                                    Log.d("leaders.....", "" + jsonArray.length());

                                    // The server date in year-month-day form is shown as a
                                    // two-digit day, a short month name and the year. Neither
                                    // format names a locale, so the device's default locale sets
                                    // the month name.
                                    DateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    DateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy");
                                    Date date = serverDateFormat.parse(feedbackJson.getString("feeddate"));
                                    displayDate = displayDateFormat.format(date);
                                    // The time stored with each row is the device clock when the
                                    // list loads, not a value from the record. Neither part is
                                    // padded, so 9 hours and 5 minutes becomes "9:5".
                                    Date now = new Date();
                                    int hour= now.getHours();
                                    int minute= now.getMinutes();

                                    // A remark that is empty or the text "null" is shown as "-".
                                    String comments = "-";
                                    if (!(feedbackJson.getString("remark").equalsIgnoreCase("")) && !(feedbackJson.getString("remark").equalsIgnoreCase("null")) && feedbackJson.getString("remark") != null)
                                        comments = feedbackJson.getString("remark");
                                    // Constructor argument order is category name, description,
                                    // display date, the upper-case STATUS value, time, then
                                    // remark.
                                    FeedbackHistory historyItem = new FeedbackHistory(feedbackJson.getString("feedcatname"),feedbackJson.getString("feeddesc"),
                                            displayDate,feedbackJson.getString("STATUS"),String.valueOf(hour+":"+minute),comments);


                                    feedbackHistory.add(historyItem);
                                }
                                // A single refresh after the whole loop, so all rows appear
                                // together.
                                adapter.notifyDataSetChanged();



                            } else {
                                Toast.makeText(FeedbackhistoryActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            dialog.dismiss();

                            Toast.makeText(FeedbackhistoryActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(FeedbackhistoryActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public final void onStart() {
                    super.onStart();
                    if (!dialog.isShowing())
                        dialog.show();

                }

                @Override
                public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    Toast.makeText(FeedbackhistoryActivity.this, "Error occured", Toast.LENGTH_LONG).show();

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
