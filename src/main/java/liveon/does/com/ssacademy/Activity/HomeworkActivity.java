/*
 * Shows the logged-in student's homework for one month as a scrolling list, starting with the
 * current month and reloading when another month is picked. onCreate reads the student, class,
 * section and device ids from UserSession and sets the month and year. It then calls loadHomework,
 * which posts them to ApiClient and fills homeworkList from the JSON reply. Both the calendar icon
 * and the calendar row open the same month picker. A pick clears the list, updates monthNo, year
 * and the label, and calls loadHomework again. Back and toolbar-up both return to HomeActivity and
 * clear the task.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.kal.rackmonthpicker.RackMonthPicker;
import com.kal.rackmonthpicker.listener.DateMonthDialogListener;
import com.kal.rackmonthpicker.listener.OnCancelMonthDialogListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import liveon.does.com.ssacademy.Adapter.HomeworkAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.Homework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkActivity extends AppCompatActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    HomeworkAdapter adapter;
    RecyclerView.LayoutManager layoutManager;

    ImageView calendarPick;

    TextView datePick;
    /**
     * Shared by loadHomework, which only appends to it, and by both month pickers, which clear it.
     * The adapter holds this same list object.
     */
    ArrayList<Homework> homeworkList = new ArrayList<>();
    Homework homework;
    SimpleDateFormat dateFormat;
    UserSession session;
    CircleImageView profileImage;
    TextView loginName;

    /**
     * Left as empty strings when the session has no value, so the request still carries every
     * parameter, just blank.
     */
    private String deviceId = "";
    private String studentId = "";
    private String sectionId = "";
    private String classId = "";
    String monthText = "";
    /**
     * monthNo and year are the two request values that change with the picked month. onCreate sets
     * monthNo as two digits, while the picker sets it without padding.
     */
    String monthNo = "";
    String year = "";
    String currentMonth = "";

    private LinearLayout calendarLayout;

    /**
     * Builds the request from the current field values, so the month and year must be set before
     * calling it. It shows a blocking dialog while the request runs. On success it adds one
     * Homework per entry in the reply's data array and attaches a fresh adapter.
     */
    final void loadHomework() {
        final ProgressDialog progressDialog = new ProgressDialog(HomeworkActivity.this);
        progressDialog.setMessage("Loading.....");
        progressDialog.setCancelable(false);
        RequestParams params = new RequestParams();
        params.put("sectionid",sectionId);
        params.put("classid",classId);
        params.put("studentid",studentId);
        params.put("monthno",monthNo);
        params.put("year",year);
        params.put("deviceid",deviceId);
        params.put("action","homeworkview_1");

        Log.e("para",params.toString());
        // The handler reports back through onStart, then one of onSuccess or onFailure. The dialog
        // created above is shown in onStart and dismissed in the outcome callbacks.
        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every failure ends here, including the JSON-body variant below, so the dialog is
                // dismissed and a generic toast is shown in one place.
                super.onFailure(statusCode, headers, responseString, throwable);
                progressDialog.dismiss();
                Toast.makeText(HomeworkActivity.this, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

            @Override
            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("homework_respose", response.toString());
                try {

                    // The reply counts as a success only if it has a Status key whose value
                    // matches "success" ignoring case, so "SUCCESS" also passes. Anything else
                    // goes to the msg branch.
                    if (response.has("Status") && response.getString("Status").equalsIgnoreCase("success")) {
                        progressDialog.dismiss();
                    JSONArray array = response.getJSONArray("data");
                    if (array.length() > 0) {
                        Log.e("hello..","5");
                        // Each entry is appended to whatever homeworkList already holds. The
                        // pickers clear it first, so a new month replaces the old rows instead of
                        // adding to them.
                        for (int i = 0; i < array.length(); i++) {
                            Log.e("hello..","6");
                            JSONObject jsonObject = array.getJSONObject(i);
                            // Both dates arrive as yyyy-MM-dd and are shown as dd MMM yyyy. For
                            // example, month 04 day 05 becomes "05 Apr" followed by the year. Text
                            // in any other shape throws ParseException, which goes to the catch at
                            // the end.
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            DateFormat targetFormat = new SimpleDateFormat("dd MMM yyyy");
                            Date date = dateFormat.parse(jsonObject.getString("assing_date"));
                            String formattedDate = targetFormat.format(date);

                            DateFormat dDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            DateFormat dTargetFormat = new SimpleDateFormat("dd MMM yyyy");
                            Date dDate = dDateFormat.parse(jsonObject.getString("due_date"));
                            String dFormattedDate = dTargetFormat.format(dDate);

                            Log.e("homework name: ", jsonObject.getString("homeworkname"));
                            homework = new Homework();
                            // The attachment list is kept as the array's JSON text rather than
                            // being parsed here. A missing img key throws JSONException and ends
                            // the whole loop.
                            String imagesJson = String.valueOf(jsonObject.getJSONArray("img"));
                            homework.images = imagesJson;
                            // Every row gets the same built-in picture, whatever its attachments
                            // are.
                            homework.imageRes = R.drawable.homework_pic;
                            homework.title = jsonObject.getString("homeworkname");
                            homework.subject = jsonObject.getString("subjectname");
                            homework.assignDate = formattedDate;
                            homework.dueDate = dFormattedDate;
                            homework.teacher = jsonObject.getString("staffname");
                            homework.description = jsonObject.getString("description");
                            homeworkList.add(homework);
                        }
                        // A new adapter over the same list is set on each successful load. The
                        // RecyclerView only shows rows after this point.
                        adapter = new HomeworkAdapter(HomeworkActivity.this, homeworkList);

                        recyclerView.setAdapter(adapter);
                    }else {
                        // An empty data array still counts as a success. The dialog is already
                        // dismissed, and only this toast tells the user there are no rows.
                        Toast.makeText(HomeworkActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        progressDialog.dismiss();
                        // The server's msg text is shown as the error. If msg is missing,
                        // getString throws and the catch below shows "Error occured" instead.
                        Toast.makeText(HomeworkActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(HomeworkActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public final void onStart() {
                super.onStart();
                // The check keeps a second show call off a dialog that is already visible.
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }

        });

    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed(){
        // Starts HomeActivity and then finishes every activity in this task under the same
        // affinity. Back therefore lands on a fresh home screen and never returns to screens
        // stacked before this one.
        Intent myIntent = new Intent(HomeworkActivity.this, HomeActivity.class);
        startActivity(myIntent);
        ActivityCompat.finishAffinity(this);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        recyclerView = (RecyclerView) findViewById(R.id.hwork_recycle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        calendarLayout = (LinearLayout)findViewById(R.id.cal_lay);
        loginName = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);


        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Homework");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        calendarPick = (ImageView)findViewById(R.id.cal_pick);

        datePick =(TextView)findViewById(R.id.date_pick);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        AnimationUtils.loadAnimation(HomeworkActivity.this,
                R.anim.button_anim);
        // Creating the adapter before any load means the pickers' notifyDataSetChanged call has an
        // adapter even if no load has succeeded yet. It is not attached to the RecyclerView here.
        adapter = new HomeworkAdapter(HomeworkActivity.this, homeworkList);

        session = new UserSession(this);
        if (session != null){
            String deviceID =  session.getDeviceToken();
            String studentID = session.getStudentId();
            String classID = session.getClassId();
            String sectionID = session.getSectionId();
            String imageUrl= session.getStudentPic();
            String name= session.getStudentName();
            if (deviceID != null){
                deviceId = deviceID;
            }
            if (studentID != null){
                studentId = studentID;
            }
            if (classID != null){
                classId = classID;
            }
            if (sectionID != null){
                sectionId = sectionID;
            }
            if (imageUrl != null){

                // The literal text "null" is treated the same as an empty value and falls back to
                // the built-in student picture.
                if (imageUrl.equals("null") || imageUrl.equals("")) {
                    Glide
                            .with(HomeworkActivity.this)
                            .load(R.drawable.stu)
                            .into(profileImage);
                }
                else {
                    Glide
                            .with(HomeworkActivity.this)
                            .load(imageUrl)
                            .into(profileImage);
                }

            }
            if (name != null) {
                Log.e("first word is1", String.valueOf(name));
                // The split uses a limit of 3, so "A B C D" gives ["A", "B", "C D"]. Only the
                // first word is shown, and an empty name shows blank.
                String[] nameParts = name.split(" ", 3);
                Log.e("first word is2", String.valueOf(nameParts[0]));
                String firstName = nameParts[0];
                loginName.setText(firstName);
            }
        }
        // "MM" always gives two digits, so March becomes "03". That padded value is the first
        // monthNo sent. The label uses the full month name, a comma and the four-digit year.
        Date now = Calendar.getInstance().getTime();
        dateFormat = new SimpleDateFormat("MM");
        monthText = dateFormat.format(now);

        dateFormat = new SimpleDateFormat("yyyy");
        year = dateFormat.format(now);

        monthNo = monthText;


        SimpleDateFormat simpleMonthFormat = new SimpleDateFormat("MMMM, yyyy");
        String month = simpleMonthFormat.format(now);
        datePick.setText(month);

        currentMonth = monthText;

        // Without a network no request is made, and the list stays empty until a later pick
        // succeeds.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadHomework();
        }else {
            Toast.makeText(this, "Network is not available", Toast.LENGTH_LONG).show();
        }



        // The picker returns a 1-based month, for example 3 for March. That is why each
        // Calendar.MONTH use subtracts 1, since that field counts from 0.
        calendarPick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new RackMonthPicker(HomeworkActivity.this)
                        .setLocale(Locale.ENGLISH)
                        .setPositiveButton(new DateMonthDialogListener() {
                            @Override
                            public void onDateMonth(int selectedMonth, int startDate, int endDate, int selectedYear, String monthLabel) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(selectedYear, selectedMonth - 1, selectedMonth - 1);
                                dateFormat = new SimpleDateFormat("MM");
                                monthText = dateFormat.format(cal.getTime());
                                // The month name for the label is taken from this Calendar after
                                // its month field is set to the picked month. The label then reads
                                // like "March , " plus the year.
                                cal.set(Calendar.MONTH, selectedMonth - 1);

                                SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM");
                                monthNameFormat.setCalendar(cal);
                                String month = monthNameFormat.format(cal.getTime());
                                datePick.setText(month+" , "+selectedYear);
                                year = String.valueOf(selectedYear);
                                // The list is cleared and the adapter notified before the request,
                                // so old rows vanish at once and new results are not appended to
                                // them.
                                homeworkList.clear();
                                // tell the adapter that the list was cleared
                                adapter.notifyDataSetChanged();


                                if (NetworkUtils.isNetworkAvailable(HomeworkActivity.this)) {
                                    // monthNo is set only when a request will be sent, and it
                                    // comes straight from the picker without padding, so March is
                                    // sent as "3".
                                    monthNo=String.valueOf(selectedMonth);
                                    loadHomework();
                                }else {
                                    Toast.makeText(HomeworkActivity.this, "Network is not available", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(new OnCancelMonthDialogListener() {
                            @Override
                            public void onCancel(AlertDialog dialog) {
                                // Cancelling only closes the picker and changes none of the month
                                // fields.
                                dialog.dismiss();

                            }
                        })
                        .show();
            }
        });

        // Same handling as the calendar icon listener above, so tapping the whole calendar row
        // behaves like tapping the icon.
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new RackMonthPicker(HomeworkActivity.this)
                        .setLocale(Locale.ENGLISH)
                        .setPositiveButton(new DateMonthDialogListener() {
                            @Override
                            public void onDateMonth(int selectedMonth, int startDate, int endDate, int selectedYear, String monthLabel) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(selectedYear, selectedMonth - 1, selectedMonth - 1);
                                dateFormat = new SimpleDateFormat("MM");
                                monthText = dateFormat.format(cal.getTime());
                                cal.set(Calendar.MONTH, selectedMonth - 1);

                                SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM");
                                monthNameFormat.setCalendar(cal);
                                String month = monthNameFormat.format(cal.getTime());
                                datePick.setText(month+" , "+selectedYear);
                                year = String.valueOf(selectedYear);
                                homeworkList.clear();
                                // tell the adapter that the list was cleared
                                adapter.notifyDataSetChanged();


                                if (NetworkUtils.isNetworkAvailable(HomeworkActivity.this)) {
                                    monthNo=String.valueOf(selectedMonth);
                                    loadHomework();
                                }else {
                                    Toast.makeText(HomeworkActivity.this, "Network is not available", Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(new OnCancelMonthDialogListener() {
                            @Override
                            public void onCancel(AlertDialog dialog) {
                                dialog.dismiss();

                            }
                        })
                        .show();

            }
        });
    }
}
