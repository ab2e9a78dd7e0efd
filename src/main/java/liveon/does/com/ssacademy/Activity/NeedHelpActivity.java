/*
 * A help screen where a user who cannot log in submits a scholar number, a ten-digit mobile number
 * and a reason. onCreate binds the views, reads a "dev_id" extra and the session's device token,
 * and must run before onClick, which reads those fields. onClick checks all three inputs and posts
 * them with action "loginissue" through ApiClient. A JSON reply whose status is "Success" shows
 * the server's msg and opens MainActivity, passing the received token back. Any other reply, a
 * parse error or a failure only shows a toast and leaves the form open.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

public class NeedHelpActivity extends AppCompatActivity implements View.OnClickListener{
    private Button submitButton;
    private EditText mobileField;
    private EditText scholarField;
    private EditText reasonField;
    Toolbar toolbar;
    UserSession session;
    /**
     * Holds the "dev_id" extra read in onCreate; it is passed back unchanged to MainActivity under
     * the same key after a successful request.
     */
    String pushToken;
    /**
     * Taken from the session's device token in onCreate, and left null when the session returns
     * none.
     */
    private String deviceId;
    @Override
    public final boolean onSupportNavigateUp() {
        // Up is routed to the normal back handling, and returning true reports the Up press as
        // handled.
        onBackPressed();
        return true;
    }
    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, and the id check keeps clicks
        // from any other view ignored.
        if (v.getId() == R.id.btn_sub) {
            Boolean validFlag = true;
            if (scholarField.getText().toString().trim().equalsIgnoreCase("") ) {
                validFlag = false;
                scholarField.setError("field is required");
            } else {
                scholarField.setError(null);
            }
            // The empty check and the length check both write the mobile error, and the later one
            // wins. With an empty field, the first check sets "mobile number is invalid", then
            // length 0 != 10 replaces it with "Mobile length is 10 Digit".
            if (mobileField.getText().toString().trim().equals("")) {
                validFlag = false;
                mobileField.setError("mobile number is invalid");
            } else {
                mobileField.setError(null);
            }
            // length() counts the untrimmed text, so any ten characters pass this check, and
            // setError(null) then clears the earlier message.
            if (mobileField.length() != 10) {
                validFlag = false;
                mobileField.setError("Mobile length is 10 Digit");
            } else {
                mobileField.setError(null);
            }
            if (reasonField.getText().toString().trim().equals("")) {
                validFlag = false;
                reasonField.setError("field is required");
            } else {
                reasonField.setError(null);
            }
            // validFlag is true only when every check above passed. All checks run, so each bad
            // field shows its own error at once.
            if (validFlag){
                // Connectivity is checked before anything is built; when offline, only a toast is
                // shown and no request is made.
                boolean connected = NetworkUtils.isNetworkAvailable(getApplicationContext());
                if (connected) {
                    Log.e("jay","login");
                    final ProgressDialog dialog;
                    dialog = new ProgressDialog(NeedHelpActivity.this);
                    dialog.setMessage("Loading.....");
                    // A cancelable dialog can be closed with Back while the request continues;
                    // each handler still calls dismiss afterwards.
                    dialog.setCancelable(true);
                    RequestParams params = new RequestParams();
                    // Values are sent as typed, untrimmed; trimming was used only for validation.
                    params.put("scholarno", scholarField.getText().toString());
                    params.put("mobile", mobileField.getText().toString());
                    params.put("deviceid", deviceId);
                    params.put("reason", reasonField.getText().toString());
                    params.put("action", "loginissue");
                    Log.e("para",params.toString());
                    ApiClient.send(params, new JsonHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The guard keeps onStart from showing the dialog a second time if it
                            // is already visible.
                            if (!dialog.isShowing())
                                dialog.show();
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.d("success", response.toString());
                            try {
                                // Status is compared ignoring case. A missing status goes to the
                                // else branch, where a missing "msg" throws JSONException and ends
                                // in the generic toast.
                                if (response.has("status")
                                        && response.getString("status").equalsIgnoreCase("Success")) {
                                    dialog.dismiss();
                                    Bundle b = new Bundle();
                                    // The token goes back under the same "dev_id" key it arrived
                                    // with, so MainActivity reads it the same way.
                                    b.putString("dev_id", pushToken);
                                    Toast.makeText(NeedHelpActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                                    Intent i = new Intent(NeedHelpActivity.this, MainActivity.class);
                                    i.putExtras(b);
                                    startActivity(i);
                                    // Finishing removes the help screen, so Back from MainActivity
                                    // does not return to the submitted form.
                                    finish();
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(NeedHelpActivity.this,response.getString("msg"),Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                dialog.dismiss();
                                Toast.makeText(NeedHelpActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            dialog.dismiss();
                            Toast.makeText(NeedHelpActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // a timeout, a lost connection or an error status with a JSON body comes here
                            onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                        }
                    });
                }else {
                    Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_help);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        submitButton = (Button) findViewById(R.id.btn_sub);
        scholarField = (EditText) findViewById(R.id.et_empid);
        mobileField = (EditText) findViewById(R.id.et_mobile);
        reasonField = (EditText) findViewById(R.id.et_reason);
        session = new UserSession(this);
        submitButton.setOnClickListener(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Login Help");
        String hex = "#FFFFFF";
        // The title text colour is forced to opaque white.
        int color = Color.parseColor(hex);
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras; pushToken is null when "dev_id" is absent.
        pushToken = extras.getString("dev_id");
        if (session != null) {
            String deviceIdValue = session.getDeviceToken();
            if (deviceIdValue != null) {
                deviceId = deviceIdValue;
            }
        }
        // The window's enter transition slides the content in from the top edge over 1000 ms.
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.TOP);
        slide.setDuration(1000);
        getWindow().setEnterTransition(slide);
    }
}
