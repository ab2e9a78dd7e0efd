/*
 * Lets a user confirm a one-time code sent to their mobile number and, on success, logs them in.
 * onCreate reads the mobile number, employee id, student id, expected code and device id from the
 * launching intent, and prefers a device token already stored in UserSession. It also registers a
 * callback with SmsReceiver that fills the code field when a code arrives. The Verify button posts
 * the typed code with action "otpconfirm" through ApiClient; a "Success" status marks the session
 * verified, creates the login session and replaces this screen with HomeActivity. The resend link
 * posts "resendotp" with the same identifiers, which are only set once onCreate has run.
 */
package liveon.does.com.ssacademy.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.Custom.SmsReceiver;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.listeners.OtpCallback;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    Button btnVerify;
    EditText etOtp;
    TextView tvResend,tvOtpMsg;
    UserSession session;
    /**
     * Only looked up when both SMS permissions are granted, so it stays null otherwise and the SMS
     * callback checks for that.
     */
    ProgressBar progressBar;
    /**
     * Filled from the intent extras in onCreate, with deviceId then replaced by the session token
     * when one exists; each stays null when the activity starts without extras.
     */
    String mobile,empId,studentId,deviceId;
    /**
     * Taken from the "otp" extra. The server reply in onClick decides success, because the request
     * goes out whether or not the typed code matches this value.
     */
    private String otp;

    // Toolbar up navigation
    @Override
    public boolean onSupportNavigateUp() {
        // Treats the toolbar arrow as a back press; returning true reports the up event as
        // handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View view) {

        // Both the Verify button and the resend link use this listener, so the view id selects the
        // request to send.
        switch (view.getId()) {
            case R.id.btn_verify:
                Boolean validFlag = true;
                // Whitespace-only input counts as empty after trim, for example "   " becomes "",
                // so no request is sent and the field shows an error.
                if (etOtp.getText().toString().trim().equals("")) {
                    validFlag = false;
                    etOtp.setError("field is required");

                } else if (!etOtp.getText().toString().equals(otp)) {
                    // A code that differs from the expected one only clears the field error;
                    // validFlag stays true and the server decides.
                    etOtp.setError(null);
                }
                if (validFlag) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                        Log.e("alex", "login");
                        // A new dialog is created for each request. The handler's onStart shows
                        // it, and each success and failure path dismisses it.
                        final ProgressDialog dialog = new ProgressDialog(OtpActivity.this);
                        dialog.setMessage("Loading.....");
                        dialog.setCancelable(true);

                        RequestParams params = new RequestParams();
                        params.put("mobile", mobile);
                        params.put("deviceid",deviceId);
                        // The raw field content is sent without trimming, unlike the emptiness
                        // check above.
                        params.put("otp", etOtp.getText());
                        params.put("action", "otpconfirm");

                        ApiClient.send(params, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                Log.d("otp_success", response.toString());
                                try {
                                    // Success needs a "status" key equal to "Success" in any
                                    // letter case. Any other reply falls to the else branch, where
                                    // a missing "msg" key throws JSONException and leads to the
                                    // generic error toast.
                                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                                        dialog.dismiss();
                                        // The session is updated before HomeActivity starts, so
                                        // the next screen finds the login state already stored.
                                        session.setMobVersion("0");
                                        Bundle bundle = new Bundle();
                                        session.setOtpVerified(true);
                                        session.createLoginSession(empId,mobile,deviceId,studentId);

                                        Intent intent = new Intent(OtpActivity.this, HomeActivity.class);
                                        startActivity(intent);
                                        // Finishing removes this screen from the back stack, so
                                        // pressing back on the home screen does not return to code
                                        // entry.
                                        finish();
                                        Log.e("suceess...2", "..");
                                    }else{
                                        dialog.dismiss();
                                        Toast.makeText(OtpActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    dialog.dismiss();
                                    Toast.makeText(OtpActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // Hide Progress Dialog
                                super.onFailure(statusCode, headers, responseString, throwable);
                                dialog.dismiss();
                                Toast.makeText(OtpActivity.this, "Error occured", Toast.LENGTH_LONG).show();

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // a timeout, a lost connection or an error status with a JSON body comes here
                                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // The isShowing guard shows the dialog only once, when the request
                                // begins.
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }


                        });
                    } else {
                        // Without a network the request is not sent and no dialog is created.
                        Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case R.id.tv_resend:
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    Log.e("alex", "login");
                    final ProgressDialog dialog = new ProgressDialog(OtpActivity.this);
                    dialog.setMessage("Loading.....");
                    dialog.setCancelable(true);

                    RequestParams params = new RequestParams();
                    // Unlike the confirm request, resend also sends the employee id as
                    // "empusername" and sends no code.
                    params.put("empusername",empId);
                    params.put("mobile", mobile);
                    params.put("deviceid", deviceId);
                    params.put("action", "resendotp");
                    Log.e("para", params.toString());

                    ApiClient.send(params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            Log.d("success", response.toString());
                            try {
                                if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                                    dialog.dismiss();
                                    // The toast shows the status value itself, such as "Success",
                                    // rather than a message from the server.
                                    Toast.makeText(OtpActivity.this, response.getString("status"), Toast.LENGTH_LONG).show();
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(OtpActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                dialog.dismiss();
                                Toast.makeText(OtpActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            dialog.dismiss();
                            Toast.makeText(OtpActivity.this, "Error occured", Toast.LENGTH_LONG).show();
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
                } else {
                    Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                }
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // Both permissions are only checked here, not requested; granting both is what shows the
        // waiting progress bar.
        int readSmsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int receiveSmsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);

        if (receiveSmsPermission == PackageManager.PERMISSION_GRANTED && readSmsPermission == PackageManager.PERMISSION_GRANTED) {
            //progressbar load
            progressBar = findViewById(R.id.simpleProgressBar);
            progressBar.setVisibility(View.VISIBLE);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btnVerify = (Button) findViewById(R.id.btn_verify);
        etOtp = (EditText) findViewById(R.id.et_otp);
        tvResend = (TextView) findViewById(R.id.tv_resend);
        tvOtpMsg = (TextView) findViewById(R.id.txt_otpmsg);
        session =new UserSession(OtpActivity.this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Welcome");
        int centerColor = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(centerColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // When an SMS code is passed to this callback, it hides the progress bar if one exists and
        // fills the field. The user still has to tap Verify.
        SmsReceiver.setCallback(new OtpCallback() {
            @Override
            public void onOtpReceived(String otp) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                etOtp.setText(otp);
            }
        });


        tvResend.setOnClickListener(this);
        btnVerify.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();

        // Without extras the message text is left unchanged and every identifier field stays null.
        if (bundle != null) {
            tvOtpMsg.setText(bundle.getString("msg"));
            mobile = bundle.getString("mobile");
            empId = bundle.getString("empid");
            otp = bundle.getString("otp");
            studentId = bundle.getString("stu_id");
            deviceId = bundle.getString("Id");
        }
        // deviceId is taken from the session when one is stored; otherwise it keeps the "Id" extra.
        if (session.getDeviceToken()!=null){
            deviceId = session.getDeviceToken();
        }
    }
}
