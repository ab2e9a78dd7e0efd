/*
 * Lets a signed-in user edit an existing leave request. onCreate fills the form from intent extras
 * (dates, student name, leave type, reason, day count, and the leave, leave type and teacher ids)
 * and from the user session (device id, mobile number, student id, photo and first name). The two
 * calendar icons open date pickers whose listeners check the chosen date against the stored today,
 * fromDate and toDate fields and recompute the inclusive day count. The apply button converts both
 * field dates from dd-MM-yyyy to yyyy-MM-dd and posts an Update leave action through ApiClient,
 * with a progress dialog, and returns to ApplyLeaveActivity on success. Back and Up navigation
 * also lead to ApplyLeaveActivity.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.Fee;

/**
 * Registered as the click listener for both calendar icons; the apply button uses its own
 * anonymous listener instead.
 */
public class UpdateLeaveActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Today's day, and with year and month below, refreshed on each calendar click and passed as
     * the picker's initial date.
     */
    private int day;
    Toolbar toolbar;

    ImageView calFromButton, calToButton;
    EditText fromDateField,toDateField,leaveReason,noOfDays;
    CircleImageView studentPhoto;
    ArrayList<Fee> leaveItems ;
    AppCompatButton applyButton;
    UserSession session;
    TextView studentName,leaveType,loginName;

    private int year;
    private int month;


    /**
     * Filled from the session in onCreate; each keeps its empty default when the session returns
     * null, and all are sent as they stand in the update request.
     */
    String deviceId = "";
    String studentId = "";
    String mobileNo = "";
    String teacherId = "";
    /**
     * leaveTypeId, leaveId and teacherId come from intent extras and identify the record being
     * updated.
     */
    String leaveTypeId = "";
    String leaveId = "";
    /**
     * Start-of-day dates parsed from dd-MM-yyyy text; today is fixed when onCreate runs, and the
     * pickers compare against these rather than the field text. All three stay null if the intent
     * dates fail to parse.
     */
    Date today = null,fromDate = null,toDate = null;
    String placeholder="";

    /**
     * Up in the action bar goes through onBackPressed, so both exits land on the same screen.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // A new ApplyLeaveActivity is started first; finishAffinity then closes this activity and
        // those below it in the task that share its affinity.
        startActivity(new Intent(this, ApplyLeaveActivity.class));
        androidx.core.app.ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onClick(View v) {
        if (v == calFromButton) {
            // The picker opens on the current date; the to-date branch refreshes the same fields
            // the same way.
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public final void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // The month from the picker is zero-based, hence the +1; day 5 with
                            // month 2 gives the unpadded text 5-3-<year>, which the dd-MM-yyyy
                            // parser accepts and which also goes into the field.
                            String dateString = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                // On a parse failure fromDate keeps its previous value.
                                fromDate = sdf.parse(dateString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // The from date must lie between today and the current to date
                            if((toDate.after(fromDate) || toDate.equals(fromDate)) && (fromDate.after(today) || fromDate.equals(today))){
                                // Only an accepted date is written to the field, and the count is
                                // then recomputed from both field texts rather than from fromDate
                                // and toDate.
                                fromDateField.setText(dateString);
                                SimpleDateFormat dformat = new SimpleDateFormat("dd-MM-yyyy");
                                try {
                                    Date firstDay = dformat.parse(fromDateField.getText().toString());
                                    Date lastDay = dformat.parse(toDateField.getText().toString());
                                    // Both texts parse to start-of-day instants, so the difference
                                    // is whole days in milliseconds; from the 10th to the 12th
                                    // gives 172,800,000 ms, which is 2 days, plus one for 3.
                                    long diff = lastDay.getTime() - firstDay.getTime();
                                    // Both end days are counted
                                    long timeInDays = (diff / (1000 * 60 * 60 * 24)) + 1;
                                    noOfDays.setText(String.valueOf(timeInDays));

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                            else {
                                // Shown when the picked date is before today or after the current
                                // to date.
                                Toast.makeText(UpdateLeaveActivity.this,"Select date is not valid",Toast.LENGTH_LONG).show();
                            }



                        }
                    }, year, month, day);
            // The minimum is one second before now, so today stays selectable while earlier days
            // are disabled in the picker.
            dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

            dpd.show();


        }

        if (v == calToButton) {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public final void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                            // Same unpadded day-month-year text as the from picker builds.
                            String dateString = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;
                            Calendar c = Calendar.getInstance();
                            // Create a date format, then a date object with our dateString
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                            try {
                                // On a parse failure toDate keeps its previous value.
                                toDate = sdf.parse(dateString);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }



                                // A to date is only considered once the from field holds text;
                                // otherwise the user is told to pick the from date first.
                                if(fromDateField.getText().toString()!=null && !fromDateField.getText().toString().equals("")){

                                    // A to date equal to or after fromDate is accepted; days
                                    // before today are already disabled by the picker's minimum
                                    // date.
                                    if(toDate.after(fromDate) || toDate.equals(fromDate)){

                                        toDateField.setText(dateString);
                                        SimpleDateFormat dformat = new SimpleDateFormat("dd-MM-yyyy");
                                        try {

                                            Date firstDay = dformat.parse(fromDateField.getText().toString());
                                            Date lastDay = dformat.parse(toDateField.getText().toString());
                                            Log.e("dates are..",".."+firstDay+"..."+lastDay);
                                            long diff = lastDay.getTime() - firstDay.getTime();
                                            // Inclusive count as in the from picker: equal dates
                                            // give a difference of 0, so 1 day.
                                            long days = ((diff / (1000 * 60 * 60 * 24))+1);

                                            noOfDays.setText(String.valueOf(days));

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    else {

                                        Toast.makeText(UpdateLeaveActivity.this,"Select date is not valid",Toast.LENGTH_LONG).show();
                                    }


                                }
                                else {
                                    Toast.makeText(UpdateLeaveActivity.this,"First select from date",Toast.LENGTH_LONG).show();
                                }
                        }
                    }, year, month, day);
            // Same minimum as the from picker, one second before now.
            dpd.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            dpd.show();


        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_leave);

        loginName = (TextView)findViewById(R.id.login_name);
        studentPhoto = (CircleImageView) findViewById(R.id.login_stu);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // White title text and an Up arrow on the toolbar; the arrow triggers onSupportNavigateUp.
        getSupportActionBar().setTitle("Leave Update");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        calFromButton = (ImageView) findViewById(R.id.cal_from);
        calToButton = (ImageView) findViewById(R.id.cal_to);
        fromDateField = (EditText) findViewById(R.id.date_from);
        toDateField = (EditText) findViewById(R.id.date_to);
        leaveItems = new ArrayList<Fee>();
        AnimationUtils.loadAnimation(this,R.anim.button_anim);
        studentName = (TextView)findViewById(R.id.stu_name);
        leaveReason = (EditText)findViewById(R.id.leave_disc);
        noOfDays = (EditText)findViewById(R.id.no_of_days);
        applyButton = (AppCompatButton)findViewById(R.id.btn_apply);

        leaveType = (TextView)findViewById(R.id.spinner);

        Intent intent = getIntent();


        // Intent dates arrive as dd MMM yyyy, with the month name read in the default locale, and
        // are rewritten as dd-MM-yyyy, the form the pickers write and the apply handler parses; 05
        // Mar <year> becomes 05-03-<year>.
        try {
            SimpleDateFormat extraFormat = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat fieldFormat = new SimpleDateFormat("dd-MM-yyyy");
            String fromExtra = intent.getStringExtra("from_date");
            String toExtra = intent.getStringExtra("to_date");
            Log.e("date ho gayi..1..", fromExtra);
            Date parsedFrom = extraFormat.parse(fromExtra);
            Date parsedTo = extraFormat.parse(toExtra);
            String fromText = fieldFormat.format(parsedFrom);
            String toText = fieldFormat.format(parsedTo);

            Calendar calendar = Calendar.getInstance();

            // Today is formatted and parsed back so it carries no time of day, which lets equals()
            // match a picked date on the same day.
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd-MM-yyyy");
            String todayText = dayFormat.format(calendar.getTime());

            try {
                today = dayFormat.parse(todayText);
                // fromDate and toDate are parsed back from the rewritten text, so they match what
                // the fields will show.
                fromDate = dayFormat.parse(fromText);
                toDate = dayFormat.parse(toText);


            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The fields are only set when both intent dates parse; otherwise they stay empty.
            fromDateField.setText(fromText);
            toDateField.setText(toText);
        } catch (ParseException e) {
            e.printStackTrace();
        }




        // The remaining extras are copied in as they stand; noOfDays shows the stored count until
        // a picker recomputes it.
        studentName.setText(intent.getStringExtra("name"));
        leaveType.setText(intent.getStringExtra("leave_type"));
        leaveReason.setText(intent.getStringExtra("disc"));
        leaveId = intent.getStringExtra("leave_id");
        leaveTypeId = intent.getStringExtra("leave_type_id");
        teacherId = intent.getStringExtra("teacher_id");
        noOfDays.setText(intent.getStringExtra("days"));


        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
           public final void onClick(View v) {
                // Field text in dd-MM-yyyy is parsed and rewritten as yyyy-MM-dd for the server;
                // if either field fails to parse, nothing is sent and the exception is only
                // logged.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    String fromText = fromDateField.getText().toString();
                    String toText = toDateField.getText().toString();
                    Date pickedFrom = sdf.parse(fromText);
                    Date pickedTo = sdf.parse(toText);
                    String serverFromDate = serverFormat.format(pickedFrom);
                    String serverToDate = serverFormat.format(pickedTo);
                    Log.e("from date is..2",serverFromDate);

                    // Without a network only a toast is shown and no request is built.
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                        Log.e("jay", " sendApplyLeave");

                        final UpdateLeaveActivity activity = UpdateLeaveActivity.this;
                        // Cancelable, so the back key can close it; each response path below
                        // dismisses it.
                        final ProgressDialog dialog = new ProgressDialog(activity);

                        dialog.setMessage("Loading.....");
                        dialog.setCancelable(true);

                        // Update request parameters: actiontype Update with the leave id; mobileNo
                        // goes out both as mobileno and parentmobileno, and days is the field's
                        // current text, not recomputed here.
                        RequestParams params = new RequestParams();

                        params.put("deviceid", deviceId);
                        params.put("action", "leave");
                        params.put("leavetypeid", leaveTypeId);
                        params.put("leaveid",leaveId);
                        params.put("actiontype", "Update");
                        params.put("teacherid", teacherId);
                        params.put("mobileno", mobileNo);
                        params.put("days", noOfDays.getText().toString());
                        params.put("fromdate", serverFromDate);
                        params.put("todate", serverToDate);
                        params.put("reason", leaveReason.getText().toString());
                        params.put("studentid", studentId);
                        params.put("parentmobileno", mobileNo);


                        Log.e("para", params.toString());

                        ApiClient.send(params, new JsonHttpResponseHandler() {

                            // Shared failure path: dismisses the dialog and shows a generic error.
                            @Override
                            public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                dialog.dismiss();
                                Toast.makeText(activity, "Error occured", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // a timeout, a lost connection or an error status with a JSON body comes here
                                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                            }

                            @Override
                            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);

                                try {
                                    // Success means a status equal to Success in any letter case;
                                    // any other status shows the server's msg and leaves the user
                                    // on the form. A missing msg throws JSONException, handled by
                                    // the catch below.
                                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                                        dialog.dismiss();
                                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_LONG).show();
                                        // On success the list screen opens with no transition
                                        // animation.
                                        Intent applyLeaveIntent = new Intent(activity,ApplyLeaveActivity.class);

                                        activity.startActivity(applyLeaveIntent);
                                        activity.overridePendingTransition(0, 0);
                                    } else {
                                        dialog.dismiss();
                                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    dialog.dismiss();
                                    Toast.makeText(activity, "Error occured", Toast.LENGTH_LONG).show();
                                }
                            }

                            // Runs when the request begins, so the dialog appears only once a
                            // request is really under way.
                            @Override
                            public final void onStart() {
                                super.onStart();
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                        });

                    } else {
                        Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

            }

        );

        // The activity's own onClick tells the two icons apart by reference.
        calFromButton.setOnClickListener(this);
        calToButton.setOnClickListener(this);


//------------------session values-----------------------------------------------
        session = new UserSession(this);

        if (session != null) {

            String sessionDeviceId = null;
            String sessionMobile = null;
            String sessionStudentId = null;
            String photoUrl = null;
            String fullName = null;

            // Null session values leave the empty-string defaults in place.
            sessionDeviceId = session.getDeviceToken();
            sessionMobile = session.getMobile();
            sessionStudentId = session.getStudentId();
            session.getStudentName();
            session.getReferenceId();
            photoUrl = session.getStudentPic();
            fullName = session.getStudentName();

            if (sessionDeviceId != null) {
                deviceId = sessionDeviceId;
                Log.e("devic...id is : ", deviceId);
            }
            if (sessionStudentId != null) {
                studentId = sessionStudentId;
            }
            if (sessionMobile != null) {
                mobileNo = sessionMobile;
            }
            if(photoUrl != null) {
                // A URL of the literal text "null" or an empty one loads the stu drawable; a null
                // URL leaves the view as the layout set it.
                if(!photoUrl.equals("null") && !photoUrl.equals(""))
                    Glide.with(this).load(photoUrl).into(studentPhoto);
                else
                    Glide.with(this).load(Integer.valueOf(R.drawable.stu)).into(studentPhoto);
            }
            if(fullName !=null){
                Log.e("first word is1",String.valueOf(fullName));

                // Splits into at most three parts on single spaces and shows only the first; a
                // name with a leading space gives an empty first word.
                String[] words=fullName.split(" ",3);

                Log.e("first word is2",String.valueOf(words[0]));
                String firstName = words[0];
                loginName.setText(firstName);
            }
        }




    }








}
