/*
 * Lists school circulars for the signed-in student, filtered by an academic session chosen from a
 * spinner. onCreate styles the toolbar and fills the header from the stored session, then sends
 * two requests through ApiClient. The first, with action "session", fills the spinner; the second
 * is an immediate loadCirculars call that uses the default sessionId and sessionName. Choosing a
 * spinner item stores that item's id and name in shared fields and calls loadCirculars again,
 * which empties the shared circulars list and refills it from the "circular" response. Back and up
 * both open HomeActivity and finish this activity along with those below it.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import liveon.does.com.ssacademy.Adapter.ClassSpinnerAdapter;
import liveon.does.com.ssacademy.Adapter.NoticeAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.Event;
import liveon.does.com.ssacademy.model.Teacher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircularActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * This is the backing list shared with circularAdapter. loadCirculars clears and refills it in
     * place, so the adapter sees the change only after notifyDataSetChanged.
     */
    private List<Teacher> circulars = new ArrayList<>();
    private RecyclerView circularRecycler;
    private NoticeAdapter circularAdapter;

    private String deviceId = "";
    private String studentId = "";
    TextView loginName;
    UserSession session;
    CircleImageView studentImage;
    Spinner sessionSpinner;
    /**
     * Holds the spinner items in server order. Event objects are reused here: eventDate holds the
     * session id and eventTitle the session name.
     */
    ArrayList<Event> sessions;
    Event sessionItem;
    /**
     * Holds the current session name and id, set from the spinner. Until the first selection the
     * id is "1" and the name is empty, and loadCirculars keeps only rows whose ssessionname equals
     * this name.
     */
    String sessionName = "";
    String sessionId = "1";
    ClassSpinnerAdapter sessionAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circular);
        toolbar = findViewById(R.id.toolbar);
        circularRecycler = findViewById(R.id.recycler_download);
        loginName = findViewById(R.id.login_name);
        studentImage = findViewById(R.id.login_stu);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Circular");
        String toolbarTextColour = "#FFFFFF";
        int parsedToolbarTextColour = Color.parseColor(toolbarTextColour);
        toolbar.setTitleTextColor(parsedToolbarTextColour);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sessionSpinner = findViewById(R.id.session_spinner);
        sessions = new ArrayList<>();
        sessionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sessionName = String.valueOf(sessions.get(position).eventTitle);
                sessionId = String.valueOf(sessions.get(position).eventDate);
                loadCirculars();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter holds the same circulars list object, so later adds and clears reach it
        // without a new adapter.
        circularAdapter = new NoticeAdapter(this, circulars);
        circularRecycler.setHasFixedSize(true);

        session = new UserSession(this);
        if (session != null){
            String sessionDeviceId = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            String studentImageUrl = session.getStudentPic();
            String name = session.getStudentName();
            // Null session values keep the empty-string defaults, so the requests still send these
            // keys, only with empty values.
            if (sessionDeviceId != null){
                deviceId = sessionDeviceId;
            }
            if (sessionStudentId != null){
                studentId = sessionStudentId;
            }
            if (studentImageUrl != null){
                if (studentImageUrl.equals("null") || studentImageUrl.equals("")) {
                    Glide.with(this)
                            .load(R.drawable.stu)
                            .into(studentImage);
                } else {
                    Glide.with(this)
                            .load(studentImageUrl)
                            .into(studentImage);
                }
            }
            if (name != null) {
                Log.e("first word is1", String.valueOf(name));
                // Only the first word of the name goes in the header; the limit of 3 caps the
                // parts, but only parts[0] is read.
                String[] parts = name.split(" ", 3);
                String first = parts[0];
                Log.e("first word is2", String.valueOf(first));
                loginName.setText(first);
            }

            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                Log.e("robin", " prepareSession");
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage("Loading.....");
                // The user can cancel this dialog, unlike the one in loadCirculars.
                dialog.setCancelable(true);
                RequestParams networkRequestParams = new RequestParams();
                networkRequestParams.put("deviceid", deviceId);
                networkRequestParams.put("action", "session");
                networkRequestParams.put("studentid", studentId);
                ApiClient.send(networkRequestParams, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject successResponse) {
                        super.onSuccess(statusCode, headers, successResponse);
                        Log.d("success_response...", successResponse.toString());
                        try {
                            // Only a status of "Success" in any letter case counts. Any other
                            // status shows the server's msg text, and a missing msg makes
                            // getString throw into the catch below.
                            if (successResponse.has("status") && successResponse.getString("status").equalsIgnoreCase("Success")) {
                                dialog.dismiss();
                                JSONArray jsonArray = successResponse.getJSONArray("data");
                                // An empty data array leaves the spinner without an adapter, so no
                                // selection event fires and the circular list stays as the first
                                // loadCirculars call left it.
                                if (successResponse.getJSONArray("data").length() != 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        sessionItem = new Event();
                                        sessionItem.eventDate = jsonObject.getString("ssessionid");
                                        sessionItem.eventTitle = jsonObject.getString("ssessionname");
                                        sessions.add(sessionItem);
                                    }
                                    // The adapter is set only once the list is complete, so the
                                    // spinner never shows a partial list.
                                    sessionAdapter = new ClassSpinnerAdapter(CircularActivity.this, sessions);
                                    sessionSpinner.setAdapter(sessionAdapter);
                                } else {
                                    Toast.makeText(CircularActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                dialog.dismiss();
                                Toast.makeText(CircularActivity.this, successResponse.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            dialog.dismiss();
                            Toast.makeText(CircularActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                        dialog.dismiss();
                        Toast.makeText(CircularActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // a timeout, a lost connection or an error status with a JSON body comes here
                        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs as the request begins; the check avoids calling show twice
                        // on a dialog that is already on screen.
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
            }
        }

        getApplicationContext();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        circularRecycler.setLayoutManager(layoutManager);
        circularRecycler.setAdapter(circularAdapter);

        // This request runs without waiting for the session list, so it uses the default sessionId
        // "1" and the empty sessionName.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.e("robin", " setCircular");
            loadCirculars();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Opens HomeActivity, then finishes this activity together with those below it in the task
        // that share its affinity, so back never returns here.
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back.
        onBackPressed();
        return false;
    }

    /**
     * Reloads the circulars for the current sessionId and sessionName. The list is emptied and the
     * adapter notified at once, so the old session's items vanish while the request runs.
     */
    public void loadCirculars(){
        circulars.clear();
        // refresh the list
        circularAdapter.notifyDataSetChanged();

        circulars.remove(circularAdapter);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Loading.....");
        // The user cannot cancel this dialog, so it stays until success or failure dismisses it.
        dialog.setCancelable(false);
        RequestParams networkRequestParams = new RequestParams();
        networkRequestParams.put("ssessionid", sessionId);
        networkRequestParams.put("studentid", studentId);
        networkRequestParams.put("deviceid", deviceId);
        networkRequestParams.put("action", "circular");
        Log.e("para..circular",networkRequestParams.toString());
        ApiClient.send(networkRequestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject successResponse) {
                super.onSuccess(statusCode, headers, successResponse);
                Log.d("profile_respose", successResponse.toString());
                try {
                    if (successResponse.has("status") && successResponse.getString("status").equalsIgnoreCase("success")) {
                        dialog.dismiss();
                        JSONArray jsonArray = successResponse.getJSONArray("data");
                        if (jsonArray.length()>0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The client filters the server rows again by session name, so
                                // rows from other sessions are skipped even if the server returns
                                // them.
                                if (jsonObject.getString("ssessionname").equals(sessionName)){
                                    // Converts the server's year-month-day text to a two-digit
                                    // day, a short month name and a four-digit year, with the
                                    // month name in the default locale. Text that cannot be parsed
                                    // throws ParseException, which skips the rest of the loop.
                                    SimpleDateFormat theOldFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    SimpleDateFormat theNewFormat = new SimpleDateFormat("dd MMM yyyy");
                                    String displayDate = theNewFormat.format(theOldFormat.parse(jsonObject.getString("circulardate")));

                                    // Teacher is reused as a row holder: name carries the display
                                    // date, phone the full PDF address built from the fixed upload
                                    // path and circularpdf, and subject the circular title.
                                    Teacher circularItem = new Teacher();
                                    circularItem.name = displayDate;
                                    circularItem.phone = "http://school.example/upload/circular/" + jsonObject.getString("circularpdf");
                                    circularItem.subject = jsonObject.getString("circularname");
                                    Log.d("Session...", jsonObject.getString("circularname"));
                                    circulars.add(circularItem);
                                }
                            }
                            // One notify after the loop refreshes all added rows together. If no
                            // row matched sessionName, the list stays empty and no message is
                            // shown.
                            circularAdapter.notifyDataSetChanged();
                        }else {
                            Toast.makeText(CircularActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        dialog.dismiss();
                        Toast.makeText(CircularActivity.this, successResponse.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(CircularActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                } catch (ParseException e) {
                    // A bad date only logs a stack trace; no message is shown.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                // Both failure callbacks end here: the dialog closes, a generic error toast
                // appears, and the list stays cleared.
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                Toast.makeText(CircularActivity.this, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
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
}
