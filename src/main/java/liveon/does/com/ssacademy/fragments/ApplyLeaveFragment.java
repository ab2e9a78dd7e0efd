/*
 * Builds a leave request form: it loads leave categories from the server into a spinner, lets the
 * user pick a from date and a to date through date pickers, and posts the request. onCreateView
 * reads the device, student, teacher and mobile values from UserSession and starts the category
 * load only when a network is available. The two picker callbacks share the fromDate, toDate and
 * today fields. The from date must be set before a to date is accepted, and each valid pick
 * rewrites the day count in daysField. The apply button checks the fields, rewrites both dates
 * from day-month-year to year-month-day and calls sendApplyLeave, which opens ApplyLeaveActivity
 * when the server answers Success.
 */
package liveon.does.com.ssacademy.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import cz.msebera.android.httpclient.Header;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Activity.ApplyLeaveActivity;
import liveon.does.com.ssacademy.Adapter.LeaveTypeAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.Fee;

public final class ApplyLeaveFragment extends Fragment implements View.OnClickListener {
    ImageView fromCalendarIcon,toCalendarIcon;
    private int year;
    private int month;
    private int dayOfMonth;
    EditText dateToField,dateFromField,daysField,reasonField;
    ArrayList<Fee> leaveTypes;
    /**
     * Session values start as empty strings and stay that way when UserSession returns null, so
     * requests then send "" for them. leaveTypeName and leaveTypeId stay "" until the spinner
     * selects an item.
     */
    String deviceId="",studentId="",mobileNo="",teacherId="",leaveTypeName="",leaveTypeId="";
    private String studentName="";
    /**
     * Set only inside the picker callbacks, from text in the "dd-MM-yyyy" pattern, so each holds
     * midnight of its day and they compare cleanly with after and equals.
     */
    Date today=null,fromDate=null,toDate=null;
    TextView studentNameView;
    /**
     * Written by the to-date picker alongside daysField; sendApplyLeave reads the days from
     * daysField's text.
     */
    String daysCount="";
    AppCompatButton applyButton;
    UserSession sessionStore;
    Context context;
    Spinner leaveTypeSpinner;
    /**
     * Holds whichever Fee the load loop built last; each entry is also added to leaveTypes.
     */
    Fee leaveType;
    LeaveTypeAdapter leaveTypeAdapter;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView= inflater.inflate(R.layout.fragment_apply_leave, container, false);
        fromCalendarIcon=(ImageView)rootView.findViewById(R.id.cal_from);
        toCalendarIcon=(ImageView)rootView.findViewById(R.id.cal_to);
        dateFromField=(EditText)rootView.findViewById(R.id.date_from);
        dateToField=(EditText)rootView.findViewById(R.id.date_to);
        // Created empty on each view creation before loadLeaveTypes fills it, so a recreated view
        // never appends to entries from an earlier load.
        leaveTypes=new ArrayList<>();
        context=getContext();
        AnimationUtils.loadAnimation(context, R.anim.button_anim);
        studentNameView=(TextView)rootView.findViewById(R.id.stu_name);
        daysField=(EditText)rootView.findViewById(R.id.no_of_days);
        reasonField=(EditText)rootView.findViewById(R.id.leave_disc);

        applyButton=(AppCompatButton)rootView.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date fields are filled only by the pickers, so an empty or "null" text means
                // no valid date was chosen.
                if(dateFromField.getText().toString().equals("null") ||
                        dateToField.getText().toString().equals("null") ||
                        dateFromField.getText().toString().equals("") ||
                        dateToField.getText().toString().equals("") ||
                        dateFromField.getText().toString() == null ||
                        dateToField.getText().toString() == null)
                    Toast.makeText(getContext(),"Please choose Date",Toast.LENGTH_SHORT).show();
                else if(reasonField.getText().toString().equals("") || reasonField.getText().toString() == null)
                    Toast.makeText(getContext(),"Please write Reason",Toast.LENGTH_SHORT).show();
                else {

                    try {

                        // The pickers write day-month-year text, and the server request uses
                        // year-month-day. Parsing with "dd" also accepts the unpadded single
                        // digits the pickers produce, and formatting pads them back to two digits.
                        DateFormat readFormat = new SimpleDateFormat("dd-MM-yyyy");
                        DateFormat writeFormat = new SimpleDateFormat("yyyy-MM-dd");

                        String fromText = dateFromField.getText().toString();
                        String toText = dateToField.getText().toString();

                        Date parsedFromDate = readFormat.parse(fromText);
                        Date parsedToDate = readFormat.parse(toText);

                        String requestFromDate = writeFormat.format(parsedFromDate);
                        String requestToDate = writeFormat.format(parsedToDate);

                        // The request goes out only with a network; otherwise the toast is the
                        // only result and the form stays filled.
                        if (NetworkUtils.isNetworkAvailable(getContext()))
                            sendApplyLeave(requestFromDate, requestToDate);
                        else
                            Toast.makeText(getContext(), "Network is not available", Toast.LENGTH_LONG).show();
                    }catch (ParseException e) {
                        e.printStackTrace();
                    }
                 }
            }
        });
        fromCalendarIcon.setOnClickListener(this);
        toCalendarIcon.setOnClickListener(this);
        leaveTypeSpinner=(Spinner)rootView.findViewById(R.id.spinner);
        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner index matches leaveTypes, where loadLeaveTypes stores the leave type
                // name in Fee.amount and its id in Fee.term.
                leaveTypeName=String.valueOf(leaveTypes.get(i).amount);
                leaveTypeId=String.valueOf(leaveTypes.get(i).term);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Session values are copied into fields once, here, and every later request uses those
        // copies.
        sessionStore = new UserSession(context);
        if (sessionStore != null) {
            String deviceIdStore = sessionStore.getDeviceToken();
            String mobNo = sessionStore.getMobile();
            String studentIdTemp = sessionStore.getStudentId();
            String stdName=sessionStore.getStudentName();
            String teacherIdTemp = sessionStore.getTeacherId();
            if (deviceIdStore != null) {

                deviceId=deviceIdStore;
                Log.e("devic...id is : ", deviceId);
            }

            if (studentIdTemp != null) {
                studentId = studentIdTemp;
            }

            if (mobNo != null) {
                mobileNo = mobNo;
            }
            if (stdName != null) {
                studentName = stdName;
            }
            if (teacherIdTemp != null) {
                teacherId = teacherIdTemp;
            }
        }
        // Shows the stored name, or "" when the session has none.
        studentNameView.setText(studentName);
        // Without a network the spinner keeps no adapter, so onItemSelected never runs and
        // leaveTypeId stays "".
        if (NetworkUtils.isNetworkAvailable(getContext()))
            loadLeaveTypes();
        else
            Toast.makeText(getContext(), "Network is not available", Toast.LENGTH_LONG).show();
        return rootView;
    }


    @Override
    public void  onClick(View v) {
        // Opens a picker for the from date and checks the pick against today and, when one is set,
        // the to date.
        if(v == fromCalendarIcon) {

            // Get Current Date
            final Calendar cal = Calendar.getInstance();
            // The dialog opens on today's date.
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

                            // Parts are not zero-padded: monthOfYear is zero-based, so a pick of
                            // day 5 in monthOfYear 2 gives "5-3-" followed by the year.
                            String date=dayOfMonth+"-"+(monthOfYear + 1)+"-"+year ;
                            Calendar calendar=Calendar.getInstance();

                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

                            // Formatting the current time and parsing it back drops the time of
                            // day, so a pick of today equals today instead of falling before it.
                            String todayText=formatter.format(calendar.getTime());

                            try {
                                fromDate=formatter.parse(date);
                                today=formatter.parse(todayText);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            Log.e("date 2", fromDate.toString());
                            Log.e("dat_are..", ".." + today + ".." + fromDate);

                            // With no to date yet, the pick only has to be today or later, and no
                            // day count is computed.
                            if ((dateToField.getText().toString() == null) || dateToField.getText().toString().equals("")){
                                if (fromDate.after(today) || fromDate.equals(today))
                                    dateFromField.setText(date);
                                else
                                    Toast.makeText(context,"Select date is not valid",Toast.LENGTH_LONG).show();

                            }else {
                                // With a to date set, a from date after it is refused. Otherwise a
                                // pick of today or later replaces the field and the day count is
                                // recomputed from both fields.
                                if (fromDate.after(toDate))
                                    Toast.makeText(context,"Select date is not valid",Toast.LENGTH_LONG).show();
                                else if (fromDate.after(today) || fromDate.equals(today)) {
                                    dateFromField.setText(date);

                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                                    try {
                                        Date frmDate = sdf.parse(dateFromField.getText().toString());
                                        Date tDate = sdf.parse(dateToField.getText().toString());
                                        long diff = tDate.getTime() - frmDate.getTime();
                                        // Whole days between the two dates, plus one so both ends
                                        // count. A from and to date two days apart give diff
                                        // 172800000 ms, 172800000 / 86400000 = 2, so leaveDays 3. A
                                        // single-day leave gives 1.
                                        long leaveDays = ((diff / (1000 * 60 * 60 * 24)) + 1);

                                        daysField.setText(String.valueOf(leaveDays));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }else
                                    Toast.makeText(context,"Select date is not valid",Toast.LENGTH_LONG).show();
                            }
                        }
                    }, year, month,dayOfMonth);

            DatePicker datePicker = datePickerDialog.getDatePicker();
            // The dialog itself blocks days before today. The callback checks the picked date
            // again against today.
            datePicker.setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        }
        // Opens a picker for the to date, which needs a from date already in its field.
        if(v == toCalendarIcon) {

            // Get Current Date
            final Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);


            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {

                            String date=dayOfMonth+"-"+(monthOfYear + 1)+"-"+year ;

                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                            Calendar.getInstance();
                            try {
                                toDate=formatter.parse(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Refused until the from field has text, since the check below
                            // compares against fromDate.
                            if ((dateFromField.getText().toString() == null) || dateFromField.getText().toString().equals(""))
                                Toast.makeText(context,"First select from date",Toast.LENGTH_LONG).show();
                            else {
                                Log.e("dates_are..", ".." + toDate + ".." + fromDate);
                                // Accepts a to date equal to the from date, which gives a one-day
                                // leave, or any later one. The field and the day count change only
                                // when the pick is accepted.
                                if (toDate.after(fromDate) || toDate.equals(fromDate))
                                {
                                    dateToField.setText(date);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");

                                    try {
                                        Date frmDate = sdf.parse(dateFromField.getText().toString());
                                        Date tDate = sdf.parse(dateToField.getText().toString());

                                        Log.e("dates are..", ".." + frmDate + "..." + tDate);
                                        long diff = tDate.getTime() - frmDate.getTime();
                                        // The same whole-days-plus-one count as the from-date
                                        // picker, also kept in daysCount.
                                        long leaveDays = ((diff / (1000 * 60 * 60 * 24)) + 1);

                                        daysCount = String.valueOf(leaveDays);
                                        daysField.setText(String.valueOf(leaveDays));
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    Toast.makeText(context,"Select date is not valid",Toast.LENGTH_LONG).show();
                                }

                                }
                        }
                    }, year, month,dayOfMonth);

            DatePicker datePicker = datePickerDialog.getDatePicker();
            datePicker.setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        }

    }

    /**
     * Asks the server for leave categories with action "leave" and actiontype "LEAVECAT", then
     * fills leaveTypes and binds them to the spinner.
     */
    private void loadLeaveTypes() {
        Log.e("mira", " setLeaveType");
        // Shown from onStart and dismissed in every success, error and failure branch below.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading.....");
        dialog.setCancelable(true);
        RequestParams params = new RequestParams();
        params.put("deviceid", deviceId);
        params.put("studentid", studentId);
        params.put("action", "leave");
        params.put("actiontype", "LEAVECAT");

        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The status check ignores case. Any other status shows the server's "msg"
                    // text, and a reply without "msg" ends in the JSONException branch.
                    if (response.has("status")  && response.getString("status").equalsIgnoreCase("Success")) {
                        dialog.dismiss();
                        JSONArray jsonArray = response.getJSONArray("data");
                        // An empty "data" array leaves the spinner without an adapter, so no leave
                        // type is ever selected.
                        if (response.getJSONArray("data").length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                leaveType = new Fee();
                                leaveType.amount = jsonObject.getString("leavetypename");
                                leaveType.term=jsonObject.getString("leavetypeid");
                                leaveTypes.add(leaveType);
                            }
                            // Binding the adapter lets the spinner select its first item, which
                            // fills leaveTypeName and leaveTypeId through onItemSelected.
                            leaveTypeAdapter=new LeaveTypeAdapter(getActivity(),leaveTypes);
                            leaveTypeSpinner.setAdapter(leaveTypeAdapter);
                        }
                        else
                            Toast.makeText(context, "Data Not Found", Toast.LENGTH_LONG).show();
                    }
                    else {
                        dialog.dismiss();
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Reached when "data", "leavetypename", "leavetypeid" or "msg" is missing or
                    // has the wrong type.
                    dialog.dismiss();
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public final void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                // Every failure path ends here, so the user sees one generic message whatever the
                // status code.
                dialog.dismiss();
                Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public final void onStart() {
                super.onStart();
                // onStart runs once the request begins, so the dialog appears only after
                // ApiClient.send is called.
                if (!dialog.isShowing())
                    dialog.show();
            }
        });


    }
    /**
     * The parameters shadow the Date fields of the same names and carry the year-month-day strings
     * built by the apply button.
     */
    private void sendApplyLeave(String fromDate,String toDate){
        Log.e("mira"," sendApplyLeave");
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading.....");
        dialog.setCancelable(true);
        RequestParams params = new RequestParams();
        params.put("deviceid", deviceId);
        params.put("action", "leave");
        // The id comes from the spinner selection, or "" when none was made.
        params.put("leavetypeid", leaveTypeId);
        params.put("actiontype", "ADD");
        params.put("teacherid", teacherId);
        params.put("mobileno", mobileNo);
        // The day count is the text last written by a picker callback.
        params.put("days", daysField.getText().toString());
        params.put("fromdate", fromDate);
        params.put("todate", toDate);
        params.put("reason", reasonField.getText().toString());
        params.put("studentid", studentId);
        // The same session mobile number is sent under both "mobileno" and "parentmobileno".
        params.put("parentmobileno", mobileNo);
        Log.e("para", params.toString());
        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // On Success the server's "msg" is shown before leaving the screen. A failure
                    // status shows "msg" and keeps the form as filled.
                    if (response.has("status")  && response.getString("status").equalsIgnoreCase("Success")) {
                        dialog.dismiss();
                        Toast.makeText(context,response.getString("msg"), Toast.LENGTH_LONG).show();
                        // a user who has already left the screen stays where they went
                        if (!isAdded()) {
                            return;
                        }
                        // Opens ApplyLeaveActivity with the transition animation turned off.
                        Intent intent = new Intent(getActivity(), ApplyLeaveActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
                    else {
                        dialog.dismiss();
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    // Reached when the reply lacks "msg" or has a non-string "status".
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public final void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                // Failures keep the form as filled, so the user can press apply again.
                Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public final void onStart() {
                super.onStart();
                if (!dialog.isShowing())
                    dialog.show();
            }
        });
    }

}
