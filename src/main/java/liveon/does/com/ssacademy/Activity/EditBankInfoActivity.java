/*
 * Lets the student edit their bank details and SSSM ID. onCreate fills the header from the session
 * and prefills five fields from the launching intent's extras. Tapping save checks that an SSSM ID
 * is present, then sends every field together with the device and student IDs under the action
 * upprofilebank. On success it toasts the server's msg and opens ProfileActivity. Back and Up also
 * go to ProfileActivity and finish the activities below in the task.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

public class EditBankInfoActivity extends AppCompatActivity implements View.OnClickListener{
    Toolbar toolbar;
    TextView nameText;
    CircleImageView profileImage;
    UserSession session;
    /**
     * In onCreate these fields are filled from the extras keys bank_name, branch_name, aco_num,
     * ifc_code and sssm_id. In onClick they are sent as bank, branch, accno, ifsc and sssmid.
     */
    private EditText bankNameEt,branchEt,accountNumberEt,ifscEt,sssmIdEt;
    private Button saveButton;
    private Bundle extras;
    /**
     * Empty-string defaults remain when the session has no device token or student ID.
     */
    private String deviceId="",studentId="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bank_info);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        nameText=(TextView)findViewById(R.id.login_name);
        profileImage=(CircleImageView)findViewById(R.id.login_stu);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Edit Bank Info");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        bankNameEt=(EditText)findViewById(R.id.bankEt);
        branchEt=(EditText)findViewById(R.id.branchEt);
        accountNumberEt=(EditText)findViewById(R.id.accountNumEt);
        ifscEt=(EditText)findViewById(R.id.ifcCodeEt);
        sssmIdEt=(EditText)findViewById(R.id.sssm_id);
        saveButton=(Button)findViewById(R.id.saveButton);

        // The activity is its own click listener, and onClick filters on the view id.
        saveButton.setOnClickListener(this);

        session = new UserSession(EditBankInfoActivity.this);
        if (session != null) {
            String sessionDeviceId = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            String imagePath=session.getStudentPic();
            String name=session.getStudentName();
            if(sessionDeviceId!=null){
                deviceId=sessionDeviceId;
            }
            if(sessionStudentId!=null){
                studentId=sessionStudentId;
            }
            // A stored "null" text or an empty path shows the bundled stu drawable. Otherwise
            // Glide loads the stored path.
            if (imagePath != null) {
                (imagePath.equals("null") || imagePath.equals("")
                        ? Glide.with(this).load(R.drawable.stu)
                        : Glide.with(this).load(imagePath)).into(profileImage);
            }
            if (name != null) {
                Log.e("first word is1", String.valueOf(name));
                // With a limit of 3, "First Middle Last" splits into three parts, and only "First"
                // is shown.
                String[] nameParts = name.split(" ", 3);
                String firstWord = nameParts[0];
                Log.e("first word is2", String.valueOf(firstWord));
                nameText.setText(firstWord);
            }
        }


        // With no extras the fields keep their layout contents. A missing key yields null, which
        // setText shows as empty text.
        extras = getIntent().getExtras() ;
        if(extras != null)
        {
            bankNameEt.setText(extras.getString("bank_name"));
            branchEt.setText(extras.getString("branch_name"));
            accountNumberEt.setText(extras.getString("aco_num"));
            ifscEt.setText(extras.getString("ifc_code"));
            sssmIdEt.setText(extras.getString("sssm_id"));

        }
    }

    @Override
    public void onClick(View view) {
        // Only the save button is handled. Clicks from any other view are ignored.
        if(view.getId()==R.id.saveButton)
        {
            // A lone "-" counts as no SSSM ID, the same as empty, so a prefilled "-" blocks saving
            // until the student types a real value.
            if(!sssmIdEt.getText().toString().equals("-") && !sssmIdEt.getText().toString().equals("") && sssmIdEt.getText().toString()!=null ){
                final ProgressDialog dialog = new ProgressDialog(EditBankInfoActivity.this);
                dialog.setMessage("Loading.....");
                // The dialog is cancelable here, so the user can hide it with back. Nothing in
                // this code cancels the request when that happens.
                dialog.setCancelable(true);

                RequestParams params = new RequestParams();
                // Values are sent exactly as typed, with no trimming or format checks on the IFSC
                // code or the account number.
                params.put("ifsc", ifscEt.getText().toString());
                params.put("accno", accountNumberEt.getText().toString());
                params.put("branch", branchEt.getText().toString());
                params.put("bank", bankNameEt.getText().toString());

                params.put("deviceid", deviceId);
                params.put("studentid", studentId);
                params.put("sssmid", sssmIdEt.getText().toString());
                params.put("action", "upprofilebank");
                // Only the action is logged: the request carries the account number, IFSC and SSSM ID.
                Log.e("para..Bank", "upprofilebank");
                // The same ApiClient entry point as the other screens, with the action parameter
                // choosing the server operation.
                ApiClient.send(params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (!dialog.isShowing())
                            dialog.show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                        dialog.dismiss();
                        Log.d("bank_update_res ", res.toString());

                        Toast.makeText(EditBankInfoActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }

                    // Routes JSON failures into the String overload above, so one place dismisses
                    // the dialog and shows the error toast.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // a timeout, a lost connection or an error status with a JSON body comes here
                        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.d("bank_update_res ", response.toString());
                        try {
                            Log.e("sever..2", "..");
                            // Success needs a status key equal to "success" in any letter case.
                            // Any other status shows the server's msg.
                            if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                                dialog.dismiss();
                                Log.e("sever..3", "..");
                                if(response.getString("status").equalsIgnoreCase("Success"))
                                {
                                    Toast.makeText(EditBankInfoActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();

                                    // This screen is not finished here, so it stays in the back
                                    // stack under the newly opened ProfileActivity.
                                    Intent intent=new Intent(EditBankInfoActivity.this, ProfileActivity.class);
                                    startActivity(intent);

                                }else{
                                    Toast.makeText(EditBankInfoActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                                }

                            } else {
                                dialog.dismiss();
                                Toast.makeText(EditBankInfoActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when, for example, msg is missing from the response.
                            dialog.dismiss();
                            Toast.makeText(EditBankInfoActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                        }
                    }

                });
            }else
            {
                Toast.makeText(EditBankInfoActivity.this,"Please enter SSSM ID",Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Back returns to ProfileActivity and finishes the activities below in the task, instead
        // of popping to the previous screen.
        startActivity(new Intent(this, ProfileActivity.class));
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed has already navigated, so false is returned.
        return false;
    }
}
