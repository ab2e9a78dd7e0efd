/*
 * Lists the children linked to the signed-in mobile number so that one can be picked. onCreate
 * reads the device token, student id, mobile, picture and name from UserSession, shows the picture
 * and first name in the header, and attaches childList through StudentListAdapter to a one-column
 * RecyclerView. It then posts a "mobstudent" request. On success each data entry becomes a
 * ChildItem; the entry whose id matches the stored student id gets a check mark and its first name
 * is written back to the session, and the adapter is told to redraw. Back and up both return to
 * HomeActivity.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import liveon.does.com.ssacademy.Adapter.StudentListAdapter;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.ChildItem;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectChildActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by reference with the adapter created in onCreate: rows are appended to this list and
     * then announced with notifyDataSetChanged, and the list is never replaced.
     */
    List<ChildItem> childList = new ArrayList<>();
    CircleImageView studentImage;
    TextView loginName;
    UserSession session;
    StudentListAdapter adapter;
    private String deviceId = "";
    /**
     * The currently selected student; its id decides which row gets the check mark.
     */
    String studentId = "";
    private String mobileNo = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_child);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_download);
        loginName = (TextView) findViewById(R.id.login_name);
        studentImage = (CircleImageView) findViewById(R.id.login_stu);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Children");
        int strokeColor = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(strokeColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        session = new UserSession(this);
        if (session != null) {
            String sessionDeviceId = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            String sessionMobile = session.getMobile();
            String imageUrl = session.getStudentPic();
            String studentName = session.getStudentName();

            if (sessionDeviceId != null) {
                deviceId = sessionDeviceId;
            }
            if (sessionStudentId != null) {
                studentId = sessionStudentId;
            }
            if (sessionMobile != null) {
                mobileNo = sessionMobile;
            }
            if (imageUrl != null) {
                // A stored "null" text or an empty string means there is no picture, so the
                // bundled stu drawable is loaded; when the value itself is null nothing is loaded
                // and the layout's image stays.
                if (imageUrl.equals("null") || imageUrl.equals("")) {
                    Glide.with(SelectChildActivity.this).load(Integer.valueOf(R.drawable.stu))
                            .into(studentImage);
                } else {
                    Glide.with(SelectChildActivity.this).load(imageUrl)
                            .into(studentImage);
                }
            }
            if (studentName != null) {
                Log.e("first word is1", String.valueOf(studentName));
                // Limit 3 splits the name into at most three parts and only the first is used, so
                // "first middle last" shows "first"; a name starting with a space yields an empty
                // first part.
                String firstWord = studentName.split(" ", 3)[0];
                Log.e("first word is2", String.valueOf(firstWord));
                loginName.setText(firstWord);
            }
        }
        adapter = new StudentListAdapter(SelectChildActivity.this, childList);
        // A span count of 1 gives a single column, laid out like a vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Without a network no request is sent and the list stays empty.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.e("appdev", "prepareAlbums");
            final ProgressDialog dialog = new ProgressDialog(SelectChildActivity.this);
            dialog.setMessage("Loading.....");
            dialog.setCancelable(false);
            RequestParams params = new RequestParams();
            // All four values default to empty strings when the session lacks them.
            params.put("mobno", mobileNo);
            params.put("studentid", studentId);
            params.put("deviceid", deviceId);
            params.put("action", "mobstudent");

            ApiClient.send(params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dialog.dismiss();
                    Toast.makeText(SelectChildActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("Select_Child_respose", response.toString());
                    try {
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int loopCounter = 0; loopCounter < jsonArray.length(); loopCounter++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(loopCounter);
                                // The id match ignores letter case; if several entries matched,
                                // each would get a check mark and the last one's name would be the
                                // one left in the session.
                                if (jsonObject.getString("studentid").equalsIgnoreCase(studentId)) {
                                    Log.e("Select_child ki..", ".." + jsonObject.getString("mediapath"));
                                    // Stored under "stu_name" through the session's editor and
                                    // committed straight away.
                                    session.editor.putString("stu_name", jsonObject.getString("stufirstname"));
                                    session.editor.commit();
                                    childList.add(new ChildItem(jsonObject.getString("stufirstname"), jsonObject.getString("scholarno"), jsonObject.getString("studentid"), jsonObject.getString("mediapath"), R.drawable.check_mark));
                                } else {
                                    childList.add(new ChildItem(jsonObject.getString("stufirstname"), jsonObject.getString("scholarno"), jsonObject.getString("studentid"), jsonObject.getString("mediapath"), R.color.colorWhite));
                                }
                            }
                            // Called once after the loop; with an empty data array the list stays
                            // empty and no message is shown.
                            adapter.notifyDataSetChanged();

                        } else {
                            dialog.dismiss();
                            // A missing "msg" throws JSONException, which lands in the catch's
                            // generic message.
                            Toast.makeText(SelectChildActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(SelectChildActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog appears only once the request starts, and because it cannot be
                    // cancelled each reply branch dismisses it.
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
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back unconditionally starts HomeActivity, and finishAffinity closes this screen and
        // those below it that share its affinity.
        Intent in=new Intent(SelectChildActivity.this,HomeActivity.class);
        startActivity(in);
        ActivityCompat.finishAffinity(this);
    }
}
