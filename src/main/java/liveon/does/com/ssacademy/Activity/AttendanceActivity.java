/*
 * Shows one month of a student's attendance as a calendar grid with totals. onCreate reads the
 * device token, student id, picture and name from UserSession, sets the calendar to now and
 * fetches that month. The previous and next buttons move the calendar one month and call
 * refreshCalendar, which clears the grid and fetches again. fetchAttendance posts the month and
 * year to the backend through Volley, tallies the returned day entries into five counters and
 * fills the static Notice.items list, which a new CalendarAdapter then draws.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import liveon.does.com.ssacademy.Adapter.CalendarAdapter;
import liveon.does.com.ssacademy.Adapter.RequestManager;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.Notice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceActivity extends AppCompatActivity {

    /**
     * The month on screen. The buttons change it in place, and each new CalendarAdapter gets this
     * same object.
     */
    public GregorianCalendar calendar;
    public GregorianCalendar originalCalendar;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    GridView calendarGrid;
    TextView workingDaysText, presentDaysText, absentDaysText, leaveDaysText, holidayDaysText;
    CircleImageView profileImage;
    ImageButton nextButton;
    UserSession session;
    TextView nameText;
    Boolean monthChanged = false;
    private CalendarAdapter adapter;
    private TextView monthText;
    /**
     * "MM yyyy" of the month when the screen opened. refreshCalendar compares it with
     * monthYearLabel to decide whether the next button shows.
     */
    String monthYearKey = "";
    /**
     * "MM yyyy" of the month on screen. The initial value is replaced in onCreate before anything
     * compares it.
     */
    String monthYearLabel = "as";
    /**
     * year and monthNumber are read by getParams when Volley builds the request body, so they must
     * be updated before fetchAttendance runs.
     */
    String year = "";
    String monthNumber = "";

    private String deviceId = "";
    private String studentId = "";

    @Override
    public void onBackPressed() {
        // Opens HomeActivity, then finishAffinity finishes this activity and those below it in the
        // task that share its affinity.
        startActivity(new Intent(AttendanceActivity.this, HomeActivity.class));
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Navigation is already handled by onBackPressed, whatever this returns.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        nameText = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        session = new UserSession(AttendanceActivity.this);

        if (session != null) {
            Log.e("init page..", "aa gya3");
            String sessionDeviceId = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            String imagePath = session.getStudentPic();
            String name = session.getStudentName();

            // Missing session values leave the empty-string defaults, which are then sent as they
            // are in the request parameters.
            if (sessionDeviceId != null) {
                deviceId = sessionDeviceId;
            }
            if (sessionStudentId != null) {
                studentId = sessionStudentId;
            }
            if (imagePath != null) {
                if (imagePath.equals("null") || imagePath.equals("")) {
                    Glide.with(AttendanceActivity.this).load(R.drawable.stu).into(profileImage);
                } else {
                    Glide.with(AttendanceActivity.this).load(imagePath).into(profileImage);
                }
            }

            if (name != null) {
                Log.e("first word is1", String.valueOf(name));

                // The limit of 3 caps the parts, and part 0 is always present, so the label gets
                // the first word, or an empty string for an empty name.
                String[] nameParts = name.split(" ", 3);
                String firstName = nameParts[0];
                Log.e("first word is2", String.valueOf(firstName));
                nameText.setText(firstName);
            }
        }

        // Starts at the current date and time, so the first fetch is for the current month.
        calendar = (GregorianCalendar) GregorianCalendar.getInstance();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Attendance");
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        originalCalendar = (GregorianCalendar) calendar.clone();
        progressDialog = new ProgressDialog(AttendanceActivity.this);
        progressDialog.setTitle("Loading....");
        progressDialog.setMessage("Please wait");
        progressDialog.setCancelable(false);

        monthText = (TextView) findViewById(R.id.tv_month);

        workingDaysText = (TextView) findViewById(R.id.working_days);
        presentDaysText = (TextView) findViewById(R.id.present_days);
        absentDaysText = (TextView) findViewById(R.id.absent_days);
        leaveDaysText = (TextView) findViewById(R.id.leave_days);
        holidayDaysText = (TextView) findViewById(R.id.holiday_days);
        monthText.setText(DateFormat.format("MMMM yyyy", calendar));

        // Key and label start equal, which matches the next button being hidden below.
        monthYearKey = (String) DateFormat.format("MM yyyy", calendar);
        monthYearLabel = (String) DateFormat.format("MM yyyy", calendar);
        year = (String) DateFormat.format("yyyy", calendar);
        monthNumber = (String) DateFormat.format("MM", calendar);

        // A fresh shared list is set before the first fetch. Each response appends one entry per
        // day to it.
        Notice.items = new ArrayList<>();

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            fetchAttendance();
        } else {
            // displaying a toast message when internet connection is not available
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
        ImageButton previous = (ImageButton) findViewById(R.id.ib_prev);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                monthChanged = true;


                // Wrap at the start of the year: January of year Y becomes December of Y−1, day 1.
                // Any other month just steps back one month.
                if (calendar.get(Calendar.MONTH) == calendar.getActualMinimum(Calendar.MONTH)) {
                    calendar.set((calendar.get(Calendar.YEAR) - 1), calendar.getActualMaximum(Calendar.MONTH), 1);
                } else {
                    // The day is set to 1 first: a day kept from the 31st in a shorter month would
                    // overflow into the next month under lenient handling.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                }
                // All three strings are recomputed from the moved calendar so the label comparison
                // and the request parameters describe the same month.
                monthYearLabel = (String) DateFormat.format("MM yyyy", calendar);
                monthNumber = (String) DateFormat.format("MM", calendar);
                year = (String) DateFormat.format("yyyy", calendar);

                refreshCalendar();


            }
        });

        nextButton = (ImageButton) findViewById(R.id.Ib_next);
        // Hidden at start because the first month shown is the current one. refreshCalendar makes
        // it visible once an earlier month is on screen.
        nextButton.setVisibility(View.GONE);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Wrap at the end of the year: December of year Y becomes January of Y+1, day 1.
                // Any other month steps forward one month.
                if (calendar.get(Calendar.MONTH) == calendar.getActualMaximum(Calendar.MONTH)) {
                    calendar.set((calendar.get(Calendar.YEAR) + 1), calendar.getActualMinimum(Calendar.MONTH), 1);
                } else {
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                }
                monthYearLabel = (String) DateFormat.format("MM yyyy", calendar);

                monthNumber = (String) DateFormat.format("MM", calendar);
                year = (String) DateFormat.format("yyyy", calendar);
                refreshCalendar();


            }
        });

        calendarGrid = (GridView) findViewById(R.id.gv_calendar);
        // Taps on day cells are taken and do nothing.
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int pos, long id) {

                return;
            }
        });
    }

    /**
     * Called after each month change. The adapter is null until a first response has been parsed,
     * so the clearing step is skipped until then.
     */
    public void refreshCalendar() {

        if (adapter != null) {
            // Rebuilds the grid for the new month and empties the shared list, so the old month's
            // marks are gone while the new request is in flight.
            adapter.buildCalendar();
            Notice.items.clear();
            adapter.notifyDataSetChanged();
        }
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            fetchAttendance();
        } else {
            // displaying a toast message when internet connection is not available
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
        // no moving past the current month
        if (monthYearKey.equals(monthYearLabel)) {

            // Equal "MM yyyy" strings mean the month on screen is the opening month, so moving
            // forward is blocked. INVISIBLE keeps the button's space in the layout, while GONE at
            // start did not.
            nextButton = (ImageButton) findViewById(R.id.Ib_next);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton = (ImageButton) findViewById(R.id.Ib_next);
            nextButton.setVisibility(View.VISIBLE);
        }
        monthText.setText(DateFormat.format("MMMM yyyy", calendar));

    }

    private void fetchAttendance() {
        // The dialog cannot be cancelled, so it blocks input until one of the two listeners below
        // dismisses it.
        progressDialog.show();

        StringRequest attendanceRequest = new StringRequest(Request.Method.POST, "https://android.portal.example/academy/parents/json_backend.php",
                new Response.Listener<String>() { // listener
                    JSONObject jsonObj;

                    @Override
                    public void onResponse(String response) {
                        try {
                            progressDialog.dismiss();
                            // If parsing fails, jsonObj stays null in this listener instance. The
                            // block below then throws and lands in its catch, and the counts and
                            // grid stay as they were.
                            jsonObj = new JSONObject(response);
                            System.out.println("Sam Calendar_Response 1:" + jsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {

                            // Fresh counters for each response, so totals never carry over from an
                            // earlier month.
                            int holidayCount = 0, weekOffCount = 0, workingDaysCount = 0, presentCount = 0, absentCount = 0, leaveCount = 0;

                            JSONArray dayEntries = jsonObj.getJSONArray("date");

                            // Every entry first counts toward workingDaysCount. It is then
                            // classified by the first match: weekDay "0" counts as a week-off
                            // whatever its attendance, otherwise P, A, H or L pick a counter. Any
                            // other value counts nowhere but is still listed.
                            for (int i = 0; i < dayEntries.length(); i++) {
                                workingDaysCount = workingDaysCount + 1;

                                if (dayEntries.getJSONObject(i).getString("weekDay").equals("0")) {

                                    weekOffCount = weekOffCount + 1;
                                } else if (dayEntries.getJSONObject(i).getString("attendance").equals("P")) {
                                    presentCount = presentCount + 1;
                                } else if (dayEntries.getJSONObject(i).getString("attendance").equals("A")) {
                                    absentCount = absentCount + 1;
                                } else if (dayEntries.getJSONObject(i).getString("attendance").equals("H")) {

                                    if (!dayEntries.getJSONObject(i).getString("weekDay").equals("0")) {
                                        holidayCount = holidayCount + 1;
                                    }
                                } else if (dayEntries.getJSONObject(i).getString("attendance").equals("L")) {
                                    leaveCount = leaveCount + 1;
                                }
                                // Each entry is stored with the monthNumber current when the
                                // response arrives, for the adapter to draw.
                                Notice.items.add(new
                                        Notice(dayEntries.getJSONObject(i).getString("date"),
                                        dayEntries.getJSONObject(i).getString("attendance"),
                                        dayEntries.getJSONObject(i).getString("weekDay"),
                                        monthNumber));
                            }

                            // Working days are all entries minus week-offs and holidays. For
                            // example, 30 entries with 4 week-offs and 2 holidays show 24.
                            workingDaysText.setText(String.valueOf(workingDaysCount - (weekOffCount + holidayCount)));
                            presentDaysText.setText(String.valueOf(presentCount));
                            absentDaysText.setText(String.valueOf(absentCount));
                            leaveDaysText.setText(String.valueOf(leaveCount));
                            holidayDaysText.setText(String.valueOf(holidayCount));

                            // A new adapter is built on every successful response, over the shared
                            // calendar and the list just filled.
                            adapter = new CalendarAdapter(AttendanceActivity.this, calendar, Notice.items);
                            calendarGrid.setAdapter(adapter);


                        } catch (Exception e) {
                            Log.d("Error.Response", e.getMessage());
                        }

                    }
                },
                new Response.ErrorListener() { // error listener
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // On failure only the dialog closes. The counters keep their earlier text,
                        // and the grid stays as refreshCalendar left it.
                        progressDialog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "areport");
                params.put("deviceid", deviceId);
                params.put("stdid", studentId);
                params.put("monthno", monthNumber);
                params.put("year", year);
                return params;
            }
        };


        // Queued on the app-wide RequestManager queue. Volley delivers both listeners on the main
        // thread, so they can touch views directly.
        RequestManager.getInstance(AttendanceActivity.this).addToRequestQueue(attendanceRequest);
    }
}
