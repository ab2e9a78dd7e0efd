/*
 * Shows the signed-in student's documents, each with its status, fetched once when the screen
 * opens. onCreate styles the toolbar, fills the header from the stored session and connects
 * documentAdapter to the shared documents list. It then sends a "documentlist" request through
 * ApiClient while a progress dialog the user cannot cancel is on screen. The success handler
 * appends one row per returned item and notifies the adapter; failures and non-success statuses
 * show a toast instead. Back and up both open HomeActivity and finish this activity along with
 * those below it.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import liveon.does.com.ssacademy.Adapter.DocumentAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView loginName;
    UserSession session;
    /**
     * Shared with documentAdapter. Rows are only appended, and only in the success handler, so the
     * list holds the items of one response.
     */
    List<Category> documents = new ArrayList<>();
    private RecyclerView docRecycler;
    DocumentAdapter documentAdapter;
    /**
     * Empty until the session supplies values; both are sent as request parameters even while
     * still empty.
     */
    private String deviceId = "";
    private String studentId = "";
    CircleImageView studentImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        toolbar = findViewById(R.id.toolbar);
        loginName =  findViewById(R.id.login_name);
        studentImage = findViewById(R.id.login_stu);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Documents");
        String toolbarTextColour = "#FFFFFF";
        int parsedToolbarTextColour = Color.parseColor(toolbarTextColour);
        toolbar.setTitleTextColor(parsedToolbarTextColour);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AnimationUtils.loadAnimation(this, R.anim.button_anim);

        session = new UserSession(this);
        if (session != null){
            String sessionDeviceId = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            String studentImageUrl = session.getStudentPic();
            String name = session.getStudentName();
            if (sessionDeviceId != null){
                deviceId = sessionDeviceId;
            }
            if (sessionStudentId != null){
                studentId = sessionStudentId;
            }
            if (studentImageUrl != null){
                // The text "null" or an empty string means no picture, so the bundled default
                // loads; a real null skips loading entirely.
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
                // Shows only the first word of the name; a name without spaces appears in full.
                String[] parts = name.split(" ", 3);
                String first = parts[0];
                Log.e("first word is2", String.valueOf(first));
                loginName.setText(first);
            }
        }

        docRecycler = findViewById(R.id.doc_recycler);
        documentAdapter = new DocumentAdapter(this, documents);
        // Declares that row changes do not change the RecyclerView's own size, so it can skip
        // relaying out itself.
        docRecycler.setHasFixedSize(true);
        getApplicationContext();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        docRecycler.setLayoutManager(layoutManager);
        // The adapter is attached before the request, so rows appear as soon as the response is
        // added and the adapter notified.
        docRecycler.setAdapter(documentAdapter);

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.e("robin", " prepare feedback");
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Loading.....");
            // The user cannot dismiss the dialog: onStart shows it, and each outcome below
            // dismisses it.
            dialog.setCancelable(false);
            RequestParams networkRequestParams = new RequestParams();
            networkRequestParams.put("deviceid", deviceId);
            networkRequestParams.put("action", "documentlist");
            // The student id goes under the key stdid here, not studentid as in the circular
            // requests.
            networkRequestParams.put("stdid", studentId);
            ApiClient.send(networkRequestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject successResponse) {
                    super.onSuccess(statusCode, headers, successResponse);
                    Log.d("docList_respose", successResponse.toString());
                    try {
                        // A status of "success" in any letter case counts. Otherwise the server's
                        // msg is shown, and a missing msg or data key lands in the JSONException
                        // branch.
                        if (successResponse.has("status") && successResponse.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();
                            JSONArray jsonArray = successResponse.getJSONArray("data");
                            // An empty data array shows Data Not Found and leaves the list empty.
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Category is reused as a row holder: code carries the
                                    // document name and label its status text.
                                    Category document = new Category();
                                    document.code = jsonObject.getString("docname");
                                    document.label = jsonObject.getString("docstatus");
                                    documents.add(document);
                                }
                                // refresh the list
                                documentAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(DocumentActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(DocumentActivity.this, successResponse.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(DocumentActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    // Both failure callbacks end here, closing the dialog and showing a generic
                    // error.
                    dialog.dismiss();
                    Toast.makeText(DocumentActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The isShowing check stops a second onStart from showing the dialog twice.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onBackPressed() {
        // Opening HomeActivity and then finishing this activity with those below it that share its
        // affinity means back never returns here.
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
}
