/*
 * Sign-in screen that checks a scholar number and a 10-character mobile number. It posts both,
 * with a device identifier, through the shared API client as a "plogin" action. On a success
 * status it opens OtpActivity with the returned student id, message and OTP. The device identifier
 * is settled in onCreate, first from the launching intent's "dev_id" extra and then from the
 * session's stored device token when there is one, so onCreate must run before any click uses it.
 * The help link opens NeedHelpActivity with the intent token rather than the session-derived one.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for both the sign-in button and the help text, so onClick
 * dispatches on the view id.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    EditText scholarField, mobileField;
    Toolbar toolbar;
    Button signinButton;
    TextView needHelpText;
    UserSession userSession;
    /**
     * Sent as "deviceid" with the login request and forwarded to the OTP screen as "Id".
     */
    String deviceId = "";
    /**
     * Taken straight from the intent extra and never replaced by the session token, unlike
     * deviceId.
     */
    String pushToken;
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_signin:
                // The checks below only ever clear this flag. One failing field is enough to block
                // the request, and each field still shows its own error.
                Boolean validFlag = true;
                String errorMessage = null;

                EditText errorField;
                // Text that is blank after trimming, such as only spaces, counts as missing.
                if(scholarField.getText().toString().trim().equalsIgnoreCase("")) {
                    validFlag = false;
                    scholarField.setError("field is required");
                }else {
                    scholarField.setError(null);
                }

                if(mobileField.getText().toString().trim().equals("")){

                    mobileField.setError("mobile number is invalid");
                    validFlag = false;
                }else {
                    mobileField.setError(null);
                }
                // This check runs after the emptiness check and writes to the same field, so its
                // result decides the final error text. An empty field ends with "Mobile length is
                // 10 Digit", 5 characters fail the same way, and exactly 10 characters clear the
                // error. The length is taken from the untrimmed text, so spaces count toward the
                // 10.
                if (mobileField.length()!=10) {
                        validFlag = false;
                        errorField = mobileField;
                        errorMessage = "Mobile length is 10 Digit";
                    }
                    else {
                        errorField = mobileField;
                    }
                    // errorMessage is still null when the length is 10, which removes any error
                    // set earlier on the field.
                    errorField.setError(errorMessage);



                if(validFlag){
                    if(NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        Log.e("jay", "login");
                        // Trimmed copies are held as finals so the response callback can forward
                        // the same values to the OTP screen.
                        final String scholar = scholarField.getText().toString().trim();
                        final String mobile = mobileField.getText().toString().trim();

                        final ProgressDialog dialog = new ProgressDialog(MainActivity.this);
                        dialog.setMessage("Loading.....");
                        // No cancel listener is attached, so closing the spinner does not stop the
                        // request, and its callbacks still run.
                        dialog.setCancelable(true);
                        RequestParams params = new RequestParams();

                        params.put("scholarno", scholar);
                        params.put("mobile", mobile);
                        params.put("deviceid", deviceId);
                        params.put("action", "plogin");
                        Log.e("para", params.toString());
                        ApiClient.send(params, new JsonHttpResponseHandler() {
                            @Override
                            public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                dialog.dismiss();
                                Toast.makeText(MainActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // a timeout, a lost connection or an error status with a JSON body comes here
                                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                            }

                            @Override
                            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                // the response carries the OTP, so only the status is logged
                                Log.d("loginpage_respose", response.optString("status"));

                                try {
                                    // Status is compared case-insensitively. A missing status key
                                    // falls to the else branch, which shows the server's "msg".
                                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                                            dialog.dismiss();
                                            Bundle bundle = new Bundle();
                                            Intent intent = new Intent(MainActivity.this, OtpActivity.class);
                                            bundle.putString("ANIM_TYPE", "SLIDE");
                                            bundle.putString("TYPE","CODE");
                                            bundle.putString("empid", scholar);
                                            bundle.putString("Id", deviceId);
                                            bundle.putString("mobile", mobile);
                                        // getString throws if studentid, msg or otp is absent.
                                        // That lands in the catch below and shows the generic
                                        // error instead of navigating.
                                        bundle.putString("stu_id", response.getString("studentid"));
                                        bundle.putString("msg", response.getString("msg"));
                                        bundle.putString("otp",response.getString("otp"));
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                            // Finishing drops the sign-in screen from the back
                                            // stack once the OTP step has started.
                                            finish();
                                    } else {
                                        dialog.dismiss();
                                        Toast.makeText(MainActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    // Also reached when a non-success response has no "msg" key.
                                    dialog.dismiss();
                                    Toast.makeText(MainActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public final void onStart() {
                                super.onStart();
                                if(!dialog.isShowing())
                                dialog.show();
                            }
                        });
                    }else {
                        // No request is sent, and any validation errors stay as they were set.
                        Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.tv_needhelp:
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, NeedHelpActivity.class);
                bundle.putString("ANIM_TYPE","SLIDE");
                bundle.putString("TYPE","CODE");
                // Hands on the raw intent token, not the session-derived deviceId.
                bundle.putString("dev_id",pushToken);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        signinButton = findViewById(R.id.btn_signin);
        scholarField = findViewById(R.id.et_scholar);
        mobileField = findViewById(R.id.et_mobile);
        needHelpText = findViewById(R.id.tv_needhelp);
        // Provides the stored device token that may replace the intent token below.
        userSession = new UserSession(this);

        signinButton.setOnClickListener(this);
        needHelpText.setOnClickListener(this);

        // toolbar as action bar with title and home button
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Welcome");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Bundle bundle = getIntent().getExtras();
        pushToken = bundle.getString("dev_id");
        // the push token handed on by the launcher, until the session holds one
        deviceId = pushToken;

        if(userSession!=null) {
            String deviceToken = userSession.getDeviceToken();
            // A stored session token wins over the intent token, so login sends the session value
            // whenever one is stored.
            if(deviceToken!=null) {
                deviceId = deviceToken;
                Log.e("devic...id is : ",deviceId);
            }
        }
    }
}
