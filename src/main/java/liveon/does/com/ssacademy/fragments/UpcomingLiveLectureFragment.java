/*
 * Lists the live lectures scheduled for one date and lets the student join one. onCreateView reads
 * the session ids, shows today's date and loads today's lectures; tapping the calendar row opens a
 * date picker that clears the list and loads the picked date. loadLectures sends an
 * "upcomlivelecture" request and, on success, inflates one card per lecture into listLayout. Each
 * card holds the lecture's code, id and staff id, which its click listener passes on to
 * LiveLectureActivity. After each successful load, reloadHandler queues a reload of selectedDate
 * one minute later. onDestroyView drops that queued reload.
 */
package liveon.does.com.ssacademy.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import liveon.does.com.ssacademy.Activity.LiveLectureActivity;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cards are added straight to a LinearLayout rather than a RecyclerView, so each load inflates
 * a new view for every lecture.
 */
public final class UpcomingLiveLectureFragment extends androidx.fragment.app.Fragment {
    private String classId = "";
    Context context;
    LinearLayout calendarLayout;
    private String deviceId = "";
    TextView dateText;
    private SimpleDateFormat displayDateFormat;
    LinearLayout listLayout;
    /**
     * pickYear, pickMonth and pickDay hold the picker's starting date, reset to today on every
     * tap.
     */
    private int pickDay;
    private int pickMonth;
    private int pickYear;
    View rootView;
    /**
     * Always holds the date of the last load in the form the server gets, and the one-minute
     * reload reads it when it runs, so it follows the latest pick.
     */
    String selectedDate = "";
    private String sectionId = "";
    UserSession session;
    private String studentId = "";
    private String todayDisplayDate = "";
    /**
     * Bound to the main looper, so the queued reload runs on the UI thread and can touch the
     * views.
     */
    private final Handler reloadHandler = new Handler(Looper.getMainLooper());
    private SimpleDateFormat shortTimeFormat,timeFormat, apiDateFormat;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        String sessionDeviceId;
        // The session values are read once per view; a null value leaves the matching field at "".
        this.rootView = layoutInflater.inflate(R.layout.fragment_upcome_live_lecture, viewGroup, false);
        this.context = getContext();
        this.listLayout = (LinearLayout) this.rootView.findViewById(R.id.lay_nextdata);
        this.calendarLayout = (LinearLayout) this.rootView.findViewById(R.id.cal_layout);
        this.dateText = (TextView) this.rootView.findViewById(R.id.date_pick);
        this.session = new UserSession(this.context);
        if (this.session != null) {
            sessionDeviceId = this.session.getDeviceToken();
            String student = this.session.getStudentId();
            String classValue = this.session.getClassId();
            String section = this.session.getSectionId();
            if (sessionDeviceId != null) {
                this.deviceId = sessionDeviceId;
            }
            if (student != null) {
                this.studentId = student;
            }
            if (classValue != null) {
                this.classId = classValue;
            }
            if (section != null) {
                this.sectionId = section;
            }
        }

        // Today is formatted twice: dd-MM-yyyy for the label and yyyy-MM-dd for the request.
        final Calendar today = Calendar.getInstance();
        this.apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        this.shortTimeFormat = new SimpleDateFormat("HH:mm");
        this.timeFormat = new SimpleDateFormat("HH:mm:ss");
        this.todayDisplayDate = this.displayDateFormat.format(today.getTime());
        this.selectedDate = this.apiDateFormat.format(today.getTime());
        this.dateText.setText(this.todayDisplayDate);
        // Tapping the calendar row is the only way to change the date after the first load.
        this.calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                final Calendar today = Calendar.getInstance();
                // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, and MONTH is
                // zero-based here as the picker expects.
                UpcomingLiveLectureFragment.this.pickYear = today.get(1);
                UpcomingLiveLectureFragment.this.pickMonth = today.get(2);
                UpcomingLiveLectureFragment.this.pickDay = today.get(5);
                DatePickerDialog dialog = new DatePickerDialog(UpcomingLiveLectureFragment.this.context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public final void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // The picker gives a zero-based month, so January arrives as 0 and is
                        // turned into 1 before the strings are built.
                        monthOfYear++;
                        String str = dayOfMonth + "-" + monthOfYear + "-" + year;
                        // Both strings are built without zero padding, so day 5 of month 1 gives
                        // "5-1-" plus the year on the label and the year plus "-1-5" for the
                        // request, unlike today's padded yyyy-MM-dd.
                        UpcomingLiveLectureFragment.this.selectedDate = year + "-" + monthOfYear + "-" + dayOfMonth;
                        UpcomingLiveLectureFragment.this.dateText.setText(str);
                        // The old cards are removed first because loadLectures only adds views.
                        UpcomingLiveLectureFragment.this.listLayout.removeAllViews();
                        UpcomingLiveLectureFragment.this.loadLectures(UpcomingLiveLectureFragment.this.selectedDate);
                    }
                }, UpcomingLiveLectureFragment.this.pickYear, UpcomingLiveLectureFragment.this.pickMonth, UpcomingLiveLectureFragment.this.pickDay);
                // Subtracting one second keeps today selectable while days before it cannot be
                // picked.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                dialog.show();
            }
        });
        // The network check guards only this first load; picked dates and timed reloads call
        // loadLectures directly.
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            this.listLayout.removeAllViews();
            loadLectures(this.selectedDate);
        } else {
            Toast.makeText(this.context, "Network is not available", Toast.LENGTH_LONG).show();
        }
        return this.rootView;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the minute reload ends with the view; a new view loads and starts it again
        reloadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the lecture request for fromDate and adds one card per returned lecture to listLayout;
     * callers clear listLayout first, since this method never removes views.
     */
    public final void loadLectures(final String fromDate) {
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage("Loading.....");
        // Cancelable, unlike the holiday screen's dialog, so the user can close it while the
        // request runs.
        progressDialog.setCancelable(true);
        RequestParams params = new RequestParams();
        params.put("deviceid", this.deviceId);
        params.put("action", "upcomlivelecture");
        params.put("classid", this.classId);
        params.put("sectionid", this.sectionId);
        params.put("fromdate", fromDate);
        Log.e("para", params.toString());
        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
                Toast.makeText(UpcomingLiveLectureFragment.this.context, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public final void onSuccess(int statusCode, final Header[] headers, final JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("tester_res", response.toString());
                try {
                    // A status other than "Success", ignoring case, shows the server's "msg" and
                    // returns before the reload is queued, so the timed refresh stops until a
                    // later load succeeds.
                    if (!response.has("status") || !response.getString("status").equalsIgnoreCase("Success")) {
                        progressDialog.dismiss();
                        Toast.makeText(UpcomingLiveLectureFragment.this.context, response.getString("msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    progressDialog.dismiss();
                    JSONArray lectures = response.getJSONArray("data");
                    // blank stays "" and acts as the blank value. Any field that is empty or the
                    // literal text "null" is shown as "".
                    if (lectures.length() > 0) {
                        String blank = "";
                        int i3 = 0;
                        while (i3 < lectures.length()) {
                            String displayText;
                            JSONObject lectureJson = lectures.getJSONObject(i3);
                            // Each lecture gets a fresh card inflated without a parent; addView at
                            // the end attaches it.
                            final View inflate = ((LayoutInflater) UpcomingLiveLectureFragment.this.context.getSystemService("layout_inflater")).inflate(R.layout.live_lecture_cardview, (ViewGroup) null);
                            TextView subjectView = (TextView) inflate.findViewById(R.id.subject_Tx);
                            TextView topicView = (TextView) inflate.findViewById(R.id.topic_Tx);
                            TextView lectureTypeView = (TextView) inflate.findViewById(R.id.lectype_Tx);
                            TextView dateView = (TextView) inflate.findViewById(R.id.date_Tx);
                            TextView inTimeView = (TextView) inflate.findViewById(R.id.inTime_Tx);
                            TextView durationView = (TextView) inflate.findViewById(R.id.duration_Tx);
                            TextView lectureForView = (TextView) inflate.findViewById(R.id.lecfor_Tx);
                            final TextView lectureCodeView = (TextView) inflate.findViewById(R.id.lecCode_Tx);
                            final TextView lectureIdView = (TextView) inflate.findViewById(R.id.lectureidTv);
                            TextView scheduleLabel = (TextView) inflate.findViewById(R.id.leccshedul_Tx);
                            TextView teacherNameView = (TextView) inflate.findViewById(R.id.teacher_Tx);
                            final TextView teacherIdView = (TextView) inflate.findViewById(R.id.teacherid_Tx);
                            LinearLayout liveLayout = (LinearLayout) inflate.findViewById(R.id.lay_live);
                            CardView cardView = (CardView) inflate.findViewById(R.id.card_live);
                            // The same pattern repeats for each text field: an empty string or the
                            // text "null" in any case shows as blank, and anything else is shown
                            // as it is.
                            lectureIdView.setText((lectureJson.getString("lectureid").equalsIgnoreCase(blank) || lectureJson.getString("lectureid").equalsIgnoreCase("null") || lectureJson.getString("lectureid") == null) ? blank : lectureJson.getString("lectureid"));
                            teacherIdView.setText((lectureJson.getString("staffid").equalsIgnoreCase(blank) || lectureJson.getString("staffid").equalsIgnoreCase("null") || lectureJson.getString("staffid") == null) ? blank : lectureJson.getString("staffid"));
                            teacherNameView.setText((lectureJson.getString("stafffirstname").equalsIgnoreCase(blank) || lectureJson.getString("stafffirstname").equalsIgnoreCase("null") || lectureJson.getString("stafffirstname") == null) ? blank : lectureJson.getString("stafffirstname"));
                            subjectView.setText((lectureJson.getString("subname").equalsIgnoreCase(blank) || lectureJson.getString("subname").equalsIgnoreCase("null") || lectureJson.getString("subname") == null) ? blank : lectureJson.getString("subname"));
                            topicView.setText((lectureJson.getString("topic").equalsIgnoreCase(blank) || lectureJson.getString("topic").equalsIgnoreCase("null") || lectureJson.getString("topic") == null) ? blank : lectureJson.getString("topic"));
                            lectureTypeView.setText((lectureJson.getString("lecturetypename").equalsIgnoreCase(blank) || lectureJson.getString("lecturetypename").equalsIgnoreCase("null") || lectureJson.getString("lecturetypename") == null) ? blank : lectureJson.getString("lecturetypename"));
                            // The date is parsed as yyyy-MM-dd and shown as dd-MM-yyyy; a blank
                            // date shows blank.
                            Date parse = (lectureJson.getString("date").equalsIgnoreCase(blank) || lectureJson.getString("date").equalsIgnoreCase("null") || lectureJson.getString("date") == null) ? null : UpcomingLiveLectureFragment.this.apiDateFormat.parse(lectureJson.getString("date"));
                            if (parse == null) {
                                displayText = blank;
                            } else {
                                displayText = UpcomingLiveLectureFragment.this.displayDateFormat.format(parse);
                            }
                            dateView.setText(displayText);
                            if (lectureJson.getString("intime").equalsIgnoreCase(blank) || lectureJson.getString("intime").equalsIgnoreCase("null") || lectureJson.getString("intime") == null) {
                                displayText = blank;
                            } else {
                                // The start time is read as 24-hour HH:mm:ss and shown as 12-hour
                                // with a marker, so "14:30:00" shows as "02:30 PM" in an English
                                // locale.
                                Date inTime = UpcomingLiveLectureFragment.this.timeFormat.parse(lectureJson.getString("intime"));
                                displayText = new SimpleDateFormat("hh:mm a").format(inTime);
                            }
                            inTimeView.setText(displayText);
                            // The duration gets " Min" appended, so "45" shows as "45 Min".
                            durationView.setText((lectureJson.getString("duration").equalsIgnoreCase(blank) || lectureJson.getString("duration").equalsIgnoreCase("null") || lectureJson.getString("duration") == null) ? blank : lectureJson.getString("duration") + " Min");
                            lectureForView.setText((lectureJson.getString("lecturefor").equalsIgnoreCase(blank) || lectureJson.getString("lecturefor").equalsIgnoreCase("null") || lectureJson.getString("lecturefor") == null) ? blank : lectureJson.getString("lecturefor"));
                            lectureCodeView.setText((lectureJson.getString("lecturecode").equalsIgnoreCase(blank) || lectureJson.getString("lecturecode").equalsIgnoreCase("null") || lectureJson.getString("lecturecode") == null) ? blank : lectureJson.getString("lecturecode"));
                            if (!(lectureJson.getString("lecisclosed").equalsIgnoreCase(blank) || lectureJson.getString("lecisclosed").equalsIgnoreCase("null") || lectureJson.getString("lecisclosed") == null)) {
                                lectureJson.getString("lecisclosed");
                            }
                            // When lecstatus is blank, neither view is changed and the card keeps
                            // its layout defaults.
                            if (!(lectureJson.getString("lecstatus").equalsIgnoreCase(blank) || lectureJson.getString("lecstatus").equalsIgnoreCase("null") || lectureJson.getString("lecstatus") == null)) {
                                String lectureStatus = lectureJson.getString("lecstatus");
                                // Visibility 0 is VISIBLE and 8 is GONE: status "0" shows the
                                // start-soon label and hides the live row.
                                if (lectureStatus.equalsIgnoreCase("0")) {
                                    scheduleLabel.setVisibility(0);
                                    scheduleLabel.setText("Lecture will Start Soon");
                                    liveLayout.setVisibility(8);
                                } else if (lectureStatus.equalsIgnoreCase("1")) {
                                    scheduleLabel.setVisibility(8);
                                    liveLayout.setVisibility(0);
                                } else {
                                    liveLayout.setVisibility(8);
                                }
                            }
                            // The listener reads the card's own text views, so the code, id and
                            // staff id it sends are the normalized values set above.
                            cardView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    // A blank lecture code blocks the join and shows "Not
                                    // Available".
                                    if (lectureCodeView.getText().toString().equalsIgnoreCase("")) {
                                        Toast.makeText(UpcomingLiveLectureFragment.this.context, "Not Available", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    Intent intent = new Intent(UpcomingLiveLectureFragment.this.context, LiveLectureActivity.class);
                                    intent.putExtra("leccode", lectureCodeView.getText().toString());
                                    intent.putExtra("lectureid", lectureIdView.getText().toString());
                                    intent.putExtra("staffid", teacherIdView.getText().toString());
                                    UpcomingLiveLectureFragment.this.context.startActivity(intent);
                                }
                            });
                            // A JSONException or ParseException partway through keeps the cards
                            // added so far and skips the rest.
                            UpcomingLiveLectureFragment.this.listLayout.addView(inflate);
                            i3++;
                        }
                    } else {
                        // An empty "data" array still counts as success, so the one-minute reload
                        // below is queued.
                        Toast.makeText(UpcomingLiveLectureFragment.this.context, "Data Not Found", Toast.LENGTH_LONG).show();
                    }
                    // Reload the list for the selected date after one minute.
                    // One reload waits at a time, so a picked date replaces the waiting one, and
                    // none is set once the view is gone.
                    reloadHandler.removeCallbacksAndMessages(null);
                    if (getView() != null) {
                        reloadHandler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                // The old cards are cleared before reloading, so the list does not
                                // grow with each reload.
                                UpcomingLiveLectureFragment.this.listLayout.removeAllViews();
                                UpcomingLiveLectureFragment.this.loadLectures(UpcomingLiveLectureFragment.this.selectedDate);
                            }
                        }, 60000);
                    }
                } catch (ParseException e) {
                    // A bad date or time, or a missing key, ends here; no reload is queued, and
                    // the dialog is dismissed again even when the success branch already did so.
                    progressDialog.dismiss();
                    Toast.makeText(UpcomingLiveLectureFragment.this.context, "Error occured", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(UpcomingLiveLectureFragment.this.context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public final void onStart() {
                super.onStart();
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }
}
