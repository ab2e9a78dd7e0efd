/*
 * Shows the signed-in student's list of downloadable PDFs. onCreate fills the header from the
 * stored session and wires the RecyclerView to a DownloadAdapter that shares the downloadItems
 * list. When the network is up, it sends a "download" action with the device and student IDs
 * through ApiClient. The JSON handler shows a blocking progress dialog on start, adds one
 * Credential per entry of the response's data array to the shared list and then refreshes the
 * adapter, or else toasts the server's msg or a generic error. Back and toolbar Up both relaunch
 * HomeActivity and finish the activities below this one in the task.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Adapter.DownloadAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.model.Credential;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

public class DownloadActivity extends AppCompatActivity{
    private RecyclerView downloadList;
    DownloadAdapter adapter;
    /**
     * The adapter is given this same list, so the response handler only has to append to it and
     * then call notifyDataSetChanged for the rows to appear.
     */
    List<Credential> downloadItems= new ArrayList<>();
    Toolbar toolbar;
    UserSession session;
    TextView nameText;
    CircleImageView profileImage;
    /**
     * Empty-string defaults keep both request parameters present when the session has no value for
     * them.
     */
    private String deviceId="",studentId="";
    int pdfLogoRes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        nameText=(TextView)findViewById(R.id.login_name);
        profileImage=(CircleImageView)findViewById(R.id.login_stu);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        downloadList = (RecyclerView) findViewById(R.id.recycler_download);
        pdfLogoRes=R.drawable.pdf_logo;

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setTitle("Download");
        int toolbarTextColor = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(toolbarTextColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new UserSession(DownloadActivity.this);
        if (session != null) {
            String sessionDeviceId = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            String imagePath=session.getStudentPic();
            String name=session.getStudentName();
            // A null session value leaves the empty-string default in place.
            if(sessionDeviceId!=null){
                deviceId=sessionDeviceId;
            }
            if(sessionStudentId!=null){
                studentId=sessionStudentId;
            }
            // A stored "null" text and an empty path both fall back to the bundled stu drawable.
            // Any other value goes to Glide as the image source.
            if (imagePath != null) {
                (imagePath.equals("null") || imagePath.equals("")
                        ? Glide.with(this).load(R.drawable.stu)
                        : Glide.with(this).load(imagePath)).into(profileImage);
            }
            if (name != null) {
                Log.e("first word is1", String.valueOf(name));
                // The split keeps at most three parts and only the first word is shown, so "First
                // Middle Last" shows "First", and a name with no space is shown whole.
                String[] nameParts = name.split(" ", 3);
                String firstWord = nameParts[0];
                Log.e("first word is2", String.valueOf(firstWord));
                nameText.setText(firstWord);
            }
        }

        // The adapter is built over the still-empty list, so the screen stays blank until a
        // successful response fills it.
        adapter= new DownloadAdapter(DownloadActivity.this,downloadItems);
        downloadList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        downloadList.setLayoutManager(layoutManager);
        downloadList.setAdapter(adapter);

        // With no network no request is sent and the list stays empty.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.e("sam", " Download data");
            final ProgressDialog dialog = new ProgressDialog(DownloadActivity.this);
            dialog.setMessage("Loading.....");
            // The dialog is not cancelable, so it stays up until the failure, success or
            // JSON-error path dismisses it.
            dialog.setCancelable(false);

            RequestParams params = new RequestParams();
            params.put("deviceid", deviceId);
            params.put("action", "download");
            params.put("studentid", studentId);

            // The action parameter selects the server operation, and the device and student IDs
            // identify the caller.
            ApiClient.send(params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The isShowing guard keeps show from being called on a dialog that is already
                    // visible.
                    if (!dialog.isShowing())
                        dialog.show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    dialog.dismiss();

                    Toast.makeText(DownloadActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }

                // Forwards to the String overload, so JSON and non-JSON failures share one
                // dismiss-and-toast path.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("download_respose", response.toString());
                    try {
                        // Status is compared ignoring case. A missing status key falls to the else
                        // branch, which reads msg.
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();

                            // getJSONArray throws JSONException if data is missing or not an
                            // array, and the catch below handles it.
                            JSONArray jsonArray=response.getJSONArray("data");
                            if (jsonArray.length() > 0) {

                                for (int i=0;i<jsonArray.length();i++)
                                {   JSONObject downloadJson = jsonArray.getJSONObject(i);
                                    // Each entry needs both a downloadname string and a pdflink
                                    // string. A missing key throws, and entries added earlier in
                                    // the loop stay in the list.
                                    Credential downloadItem = new Credential(downloadJson.getString("downloadname"),downloadJson.getString("pdflink"));

                                    downloadItems.add(downloadItem);
                                }

                                // One full refresh after the loop, rather than one notification
                                // per inserted row.
                                adapter.notifyDataSetChanged();

                            } else {
                                Toast.makeText(DownloadActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            dialog.dismiss();
                            // If msg is absent, getString throws and the catch shows the generic
                            // error instead.
                            Toast.makeText(DownloadActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(DownloadActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }
                }

            });
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it with the same affinity, so
        // HomeActivity is left as the task's screen instead of stacking on them.
        startActivity(new Intent(this, HomeActivity.class));
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Navigation is already done by onBackPressed, so false is returned.
        return false;
    }

}
