/*
 * Lists earlier live lectures for one day and lets the user pick another day. onCreateView copies
 * device, class and section ids from UserSession into fields, sets today as the selected date, and
 * loads lectures for it when the network is available; choosing a date in the dialog clears the
 * list and loads again. loadLectures posts a previouslecturelist request through ApiClient and,
 * when the status is Success, inflates one card per item of the data array into lectureContainer.
 * The ids, selectedDate and the container are state shared by the view setup, the date callback
 * and the network callbacks.
 */
package liveon.does.com.ssacademy.fragments;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PastLiveLectureFragment extends androidx.fragment.app.Fragment {
	/**
	 * Built in onCreateView; session values are copied into the string fields there, so later
	 * session changes are not seen until the view is created again.
	 */
	UserSession sessionManager;
	View rootView;
	/**
	 * Captured once in onCreateView and used by the date dialog, the progress dialog, the toasts
	 * and the card inflater inside the response callbacks.
	 */
	Context context;

	/**
	 * The session-backed ids start as empty strings and are replaced only by non-null session
	 * values, so the request parameters never receive null.
	 */
	private String deviceId = "", studentId = "", classId = "", sectionId = "", displayDate="", selectedDate="";
	LinearLayout calendarLayout, lectureContainer;
    TextView dateText;
    private SimpleDateFormat apiDateFormat, displayDateFormat;
    /**
     * Set on each click to the current day, so the picker always opens at today rather than at the
     * last chosen date.
     */
    private int pickerYear, pickerMonth, pickerDay;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.fragment_past_live_lecture, viewGroup, false);
		context = getContext();

		this.calendarLayout = rootView.findViewById(R.id.cal_layout);
        this.dateText =  rootView.findViewById(R.id.date_pick);
        this.lectureContainer = rootView.findViewById(R.id.lay_nextdata);

		this.sessionManager = new UserSession(context);

		if (this.sessionManager != null) {
			String sessionDeviceId = sessionManager.getDeviceToken();
			String sessionStudentId = sessionManager.getStudentId();
			String sessionClassId = sessionManager.getClassId();
			String sessionSectionId = sessionManager.getSectionId();

			if (sessionDeviceId != null) {
				deviceId = sessionDeviceId;
			}
			if (sessionStudentId != null) {
				studentId = sessionStudentId;
			}
			if (sessionClassId != null) {
				classId = sessionClassId;
			}
			if (sessionSectionId != null) {
				sectionId = sessionSectionId;
			}
		}

       /*  ----------------- Date Set ------------------ */
		Calendar calendar = Calendar.getInstance();
        // The API format is what loadLectures sends as fromdate; the display format is only for
        // the text view. Both pad with zeros, so the ninth day of the third month gives 09-03 in
        // display order and 03-09 in API order.
        apiDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        displayDateFormat = new SimpleDateFormat("dd-MM-yyyy");

        // Both strings come from the same Calendar instant, so on first load the shown day and the
        // requested day match.
        displayDate = displayDateFormat.format(calendar.getTime());
        selectedDate = apiDateFormat.format(calendar.getTime());
        dateText.setText(displayDate);

        calendarLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth = c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(PastLiveLectureFragment.this.context,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, so the value is raised by one.
                                // The strings are built by concatenation without padding: day 9 of
                                // month index 2 gives 9-3-year for display and year-3-9 for the
                                // API, unlike the padded form the SimpleDateFormat objects produce
                                // at startup.
                                monthOfYear = monthOfYear+1;
                                displayDate= dayOfMonth +"-"+monthOfYear+"-"+year;
                                selectedDate = year +"-"+monthOfYear+"-"+dayOfMonth ;
                                dateText.setText(displayDate);
                                // Clearing first keeps cards from the previously chosen day from
                                // staying above the new results; this path loads without the
                                // network check done at startup.
                                lectureContainer.removeAllViews();
                                loadLectures(selectedDate);

                            }
                        }, pickerYear,pickerMonth, pickerDay);
                // The limit is one second before now, so no future day can be chosen while today
                // stays selectable.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
                datePickerDialog.show();
            }
        });

		// The first load runs only when NetworkUtils reports a connection; otherwise the list
		// stays empty and a toast shows until the user picks a date.
		if (NetworkUtils.isNetworkAvailable(this.context)) {
            lectureContainer.removeAllViews();
			loadLectures(selectedDate);
		} else {
			Toast.makeText(this.context, "Network is not available", Toast.LENGTH_LONG).show();
		}

		return rootView;
	}

	/**
	 * API to display last live lectures
	 *
	 * @param selectedDate  {@link String}
	 */
    public final void loadLectures(String selectedDate) {
        // The dialog is shown only from the callback onStart(), and each result branch dismisses it.
        // Because it can be cancelled, the user can close it before the answer comes.
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Loading.....");
        // Closing the dialog does not stop the request; its callbacks still run and add cards.
        dialog.setCancelable(true);

        // The request sends deviceid, action previouslecturelist, classid, sectionid and fromdate,
        // and fromdate comes from the argument, not from the field of the same name.
        RequestParams params = new RequestParams();
        params.put("deviceid", deviceId);
        params.put("action", "previouslecturelist");
        params.put("classid", classId);
        params.put("sectionid", sectionId);
        params.put("fromdate", selectedDate);

        Log.e("para", params.toString());

        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads end here, so the dialog is dismissed and the same generic
                // toast shows for any transport or status error.
                super.onFailure(statusCode, headers, responseString, throwable);
                dialog.dismiss();
                Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d("jordan_res", response.toString());

                try {
                    // Only a status equal to Success, ignoring case, counts as success; a missing
                    // status or any other value goes to the msg branch.
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        dialog.dismiss();
                        // A missing or non-array data field throws JSONException, which the catch
                        // below turns into the generic error toast.
                        JSONArray lectures = response.getJSONArray("data");
                        Log.e("success data length ", String.valueOf(lectures.length()));

                        // An empty array shows Data Not Found and leaves the container empty,
                        // since it was cleared before the request.
                        if (lectures.length() > 0) {
                            for (int i = 0; i < lectures.length(); i++) {
                                JSONObject lectureJson = lectures.getJSONObject(i);

                                // Each card is inflated without a parent and appended in array
                                // order, so the list shows items in the order the server returns
                                // them.
                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View card = inflater.inflate(R.layout.live_lecture_cardview, null);

                                TextView subject = card.findViewById(R.id.subject_Tx);
                                TextView topic = card.findViewById(R.id.topic_Tx);
                                TextView lectureTypeView = card.findViewById(R.id.lectype_Tx);
                                TextView date = card.findViewById(R.id.date_Tx);
                                TextView inTimeView = card.findViewById(R.id.inTime_Tx);
                                TextView duration = card.findViewById(R.id.duration_Tx);
                                TextView lectureForView = card.findViewById(R.id.lecfor_Tx);
                                TextView teacherNameView = card.findViewById(R.id.teacher_Tx);
                                TextView teacherIdView = card.findViewById(R.id.teacherid_Tx);
                                LinearLayout liveLayout = card.findViewById(R.id.lay_live);
                                card.findViewById(R.id.card_live);

                                // The live section of the card layout is always hidden in this
                                // list.
                                liveLayout.setVisibility(View.GONE);

                                // Each field below is read with getString, which throws
                                // JSONException when the key is absent. An empty value or the text
                                // null, in any case, is shown as an empty string; otherwise the
                                // same value is read again.
                                String teacherId = lectureJson.getString("staffid");
                                if (teacherId.equalsIgnoreCase("") || teacherId.equalsIgnoreCase("null")|| teacherId == null) {
                                    teacherId = "";
                                } else {
                                    teacherId = lectureJson.getString("staffid");
                                }
                                String teacherName = lectureJson.getString("stafffirstname");
                                if (teacherName.equalsIgnoreCase("") || teacherName.equalsIgnoreCase("null")|| teacherName == null) {
                                    teacherName = "";
                                } else {
                                    teacherName = lectureJson.getString("stafffirstname");
                                }
                                String subname = lectureJson.getString("subname");
                                if (subname.equalsIgnoreCase("") || subname.equalsIgnoreCase("null")|| subname == null) {
                                    subname = "";
                                } else {
                                    subname = lectureJson.getString("subname");
                                }
                                String lectureTopic = lectureJson.getString("topic");
                                if (lectureTopic.equalsIgnoreCase("") || lectureTopic.equalsIgnoreCase("null")|| lectureTopic == null) {
                                    lectureTopic = "";
                                } else {
                                    lectureTopic = lectureJson.getString("topic");
                                }
                                String lecturetypename = lectureJson.getString("lecturetypename");
                                if (lecturetypename.equalsIgnoreCase("") || lecturetypename.equalsIgnoreCase("null") || lecturetypename == null) {
                                    lecturetypename = "";
                                } else {
                                    lecturetypename = lectureJson.getString("lecturetypename");
                                }
                                String lectureDate = lectureJson.getString("date");
                                if (lectureDate.equalsIgnoreCase("") || lectureDate.equalsIgnoreCase("null")|| lectureDate == null) {
                                    lectureDate = "";
                                } else {
                                    lectureDate = lectureJson.getString("date");
                                }
                                String inTime = lectureJson.getString("intime");
                                if (inTime.equalsIgnoreCase("") || inTime.equalsIgnoreCase("null")|| inTime == null) {
                                    inTime = "";
                                } else {
                                    inTime = lectureJson.getString("intime");
                                }
                                String durationText = lectureJson.getString("duration");
                                if (durationText.equalsIgnoreCase("") || durationText.equalsIgnoreCase("null") || durationText == null) {
                                    durationText = "";
                                } else {
                                    // Only duration gets a suffix: a value of 45 is shown as 45
                                    // Min, while an empty or null value shows nothing.
                                    durationText = lectureJson.getString("duration") + " Min" ;
                                }
                                String lectureFor = lectureJson.getString("lecturefor");
                                if (lectureFor.equalsIgnoreCase("") || lectureFor.equalsIgnoreCase("null") || lectureFor == null) {
                                    lectureFor = "";
                                } else {
                                    lectureFor = lectureJson.getString("lecturefor");
                                }
                                teacherIdView.setText(teacherId);
                                teacherNameView.setText(teacherName);
                                subject.setText(subname);
                                topic.setText(lectureTopic);
                                lectureTypeView.setText(lecturetypename);
                                date.setText(lectureDate);
                                inTimeView.setText(inTime);
                                duration.setText(durationText);
                                lectureForView.setText(lectureFor);

                                // If a later item throws, the cards already added stay in the
                                // container and the error toast follows.
                                lectureContainer.addView(card);
                            }
                        } else {
                            Toast.makeText(context, "Data Not Found", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        dialog.dismiss();
                        // A non-success reply shows the server's msg text; if msg is missing,
                        // getString throws and the catch shows the generic error instead.
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(context, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

}
