/*
 * Lets a signed-in student pick a feedback category and send a written comment. onCreate reads the
 * device token, student id and parent mobile from UserSession, shows the student's picture and
 * first name, then requests the category list with action "feedcat" and fills the spinner from it.
 * The spinner listener keeps the chosen category's name and id in fields. The submit button checks
 * that id and the text before submitFeedback posts them with action "feedback". On success the
 * screen is replaced by FeedbackhistoryActivity, and the back and up actions go there as well.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.ArrayList;

import liveon.does.com.ssacademy.Adapter.SessionSpinnerAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.model.Attendance;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class FeedbackActivity extends AppCompatActivity {

    Toolbar toolbar;
    CircleImageView profileImage;
    TextView nameText;
    UserSession session;

    EditText feedbackText;
    AppCompatButton submitButton;

    MaterialSpinner spinner;
    SessionSpinnerAdapter feedbackTypeAdapter;

    /**
     * Scratch holder reused while the category list is built; each entry added to feedbackTypes is
     * a fresh object assigned here, so reusing the field does not change entries already in the
     * list.
     */
    Attendance feedbackTypeItem;

    /**
     * Both are set by the spinner listener from the chosen entry. selectedTypeId starts empty, so
     * a tap on submit before any selection is rejected. selectedTypeName is stored but is not sent
     * with the feedback.
     */
    String selectedTypeName, selectedTypeId = "";
    /**
     * Backs the spinner: the prompt entry comes first and the server categories follow in response
     * order. The listener reads this list by the position it is given.
     */
    ArrayList<Attendance> feedbackTypes;

    /**
     * These stay empty when the session has no value for them, and are sent to the server as they
     * are.
     */
    String deviceId = "";
    String studentId = "";
    String parentMobile = "";


    @Override
    public void onBackPressed() {
        // Back always lands on a new history screen. finishAffinity then closes this activity and
        // the ones below it in the task with the same affinity, so back does not return to earlier
        // screens.
        Intent i = new Intent(FeedbackActivity.this, FeedbackhistoryActivity.class);
        startActivity(i);
        ActivityCompat.finishAffinity(FeedbackActivity.this);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning false leaves all navigation to onBackPressed above.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Keeps the keyboard closed when the screen opens, even though it holds a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        toolbar = findViewById(R.id.toolbar);
        nameText = findViewById(R.id.login_name);
        profileImage = findViewById(R.id.login_stu);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Feedback");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        feedbackTypes = new ArrayList<>();
        Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.button_anim);
        feedbackText = findViewById(R.id.txt_feedback);
        submitButton = findViewById(R.id.btn_login);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("alex_complaint_id", ".." + selectedTypeId);

                // Validation order is category first, then non-empty text, then network. The id
                // check rejects "0", the empty start value and the text "null", which is what
                // String.valueOf produces for a null id.
                if (!selectedTypeId.equals("0") && !selectedTypeId.equals("null") && selectedTypeId != null && !selectedTypeId.equals("")) {

                    // Only the exact empty string is refused here; text made only of spaces passes
                    // this check and is then trimmed to empty before sending.
                    if (!feedbackText.getText().toString().equals("") && feedbackText.getText().toString() != null) {



                            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                                String feedbackDesc = feedbackText.getText().toString().trim();

                                // The action name is passed in; the other values come from the
                                // session fields and the spinner selection.
                                submitFeedback(deviceId, "feedback", feedbackDesc,studentId,selectedTypeId,parentMobile);
                            } else {
                                Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                            }

                    } else {
                        Toast.makeText(getApplicationContext(), "Please write feedback", Toast.LENGTH_LONG).show();
                    }
                } else {


                    Toast.makeText(getApplicationContext(), "Please choose Feedback Type", Toast.LENGTH_LONG).show();
                }
            }
        });
        spinner = (MaterialSpinner) findViewById(R.id.spinner);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The name is read from day and the id from attendanceStatus, since the category
                // entries reuse the Attendance fields. Choosing the prompt again replaces the
                // stored id with the prompt's own attendanceStatus, which is never set.
                selectedTypeName = String.valueOf(feedbackTypes.get(position).day);
                selectedTypeId = String.valueOf(feedbackTypes.get(position).attendanceStatus);


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        session = new UserSession(this);
        if (session != null) {
            String sessionDeviceId= session.getDeviceToken();
            String mobileNo = session.getMobile();
            String sessionStudentId = session.getStudentId();
            String imagePath= session.getStudentPic();
            String name= session.getStudentName();

            // Each value overrides its empty default only when the session returns one.
            if (sessionDeviceId != null)
                deviceId=sessionDeviceId;
            if (sessionStudentId != null)
                studentId= sessionStudentId;
            if (mobileNo != null)
                parentMobile=mobileNo;

            // A null path loads nothing. The text "null" or an empty path shows the bundled stu
            // drawable instead of a remote image.
            if(imagePath!=null){
                RequestBuilder<Drawable> thumbnailRequest;
                if (!imagePath.equals("null") && !imagePath.equals("")) {
                    thumbnailRequest = Glide.with(FeedbackActivity.this).load(imagePath);}
                else
                    thumbnailRequest =Glide.with(FeedbackActivity.this).load(R.drawable.stu);
                thumbnailRequest.into(profileImage);
            }
            if (name !=null) {
                // Keeps only the first space-separated word: a three-word name shows its first
                // word, and a name without spaces is shown whole.
                String firstWord = name.split(" ", 3)[0];
                nameText.setText(firstWord);

            }
        }
        // The category list is requested only when the network is up at creation; otherwise the
        // spinner stays empty and no category id can be chosen.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Loading.....");
            // Cancelable, so the user can close the dialog while the request is still running.
            dialog.setCancelable(true);
            RequestParams para = new RequestParams();
            para.put("deviceid", deviceId);
            para.put("studentid",studentId);
            para.put("action", "feedcat");
            ApiClient.send(para, new JsonHttpResponseHandler() {
                @Override
                public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("success_response...", response.toString());
                    try {
                        // The status match ignores case. Any other status shows the server's msg;
                        // a response without msg makes getString throw, which ends in the generic
                        // error toast.
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                            dialog.dismiss();
                            JSONArray jsonArray = response.getJSONArray("data");
                            // An empty data array leaves the spinner without an adapter and only
                            // shows a toast.
                            if (response.getJSONArray("data").length() != 0) {

                                // The prompt is added inside the loop rather than before it, so it
                                // appears only when data holds at least one category. For example,
                                // three categories give a list of four entries.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // the first entry is the prompt shown before a type is chosen
                                    if (i == 0) {
                                        feedbackTypeItem = new Attendance();
                                        feedbackTypeItem.day = "Select Feedback Type";
                                        feedbackTypes.add(feedbackTypeItem);
                                    }
                                    JSONObject typeJson = jsonArray.getJSONObject(i);

                                    feedbackTypeItem = new Attendance();
                                    feedbackTypeItem.day = typeJson.getString("feedcatname");
                                    feedbackTypeItem.attendanceStatus = typeJson.getString("feedcatid");
                                    feedbackTypes.add(feedbackTypeItem);
                                }

                                // The adapter is built only after the whole list is filled, so the
                                // spinner never shows a partial list.
                                feedbackTypeAdapter = new SessionSpinnerAdapter(FeedbackActivity.this, feedbackTypes);
                                spinner.setAdapter(feedbackTypeAdapter);



                            } else {
                                Toast.makeText(FeedbackActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dialog.dismiss();

                            Toast.makeText(FeedbackActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(FeedbackActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public final void onStart() {
                    super.onStart();
                    // onStart shows the dialog as the request begins; each success, error and
                    // failure path below dismisses it.
                    if (!dialog.isShowing())
                        dialog.show();

                }

                @Override
                public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Every failure, whatever its status or body, ends in the same generic toast.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    Toast.makeText(FeedbackActivity.this, "Error occured", Toast.LENGTH_LONG).show();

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

    /**
     * Sends the feedback with the given action. The six values go out as request parameters under
     * the server's key names, and the dialog covers the request from onStart until a reply or
     * failure arrives.
     */
    private void submitFeedback(String deviceId, String action ,String feedbackDesc, final String studentId, final String feedCatId, final String parentMobile) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading.....");
        dialog.setCancelable(true);
        RequestParams para = new RequestParams();
        para.put("deviceid", deviceId);
        para.put("action", action);
        para.put("feeddesc", feedbackDesc);
        para.put("studentid", studentId);
        para.put("feedcatid", feedCatId);
        para.put("parentmobileno", parentMobile);


        Log.e("para",para.toString());
        ApiClient.send(para, new JsonHttpResponseHandler() {
            @Override
            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("success_response...", response.toString());
                try {
                    // On success the server's msg is shown, then a new history screen is opened
                    // and this one finished, so the history list is fetched again and can show the
                    // new entry.
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        dialog.dismiss();


                        Toast.makeText(FeedbackActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        ActivityOptions.makeSceneTransitionAnimation(FeedbackActivity.this);
                        Intent i = new Intent(FeedbackActivity.this, FeedbackhistoryActivity.class);
                        startActivity(i);
                        finish();


                    } else {
                        // A rejected submission keeps this screen and the typed text, so the user
                        // can try again.
                        dialog.dismiss();


                        Toast.makeText(FeedbackActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(FeedbackActivity.this, "Error occured", Toast.LENGTH_LONG).show();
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
                Toast.makeText(FeedbackActivity.this, "Error occured", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });


    }
}
