/*
 * Shows an attendance pie chart for the signed-in student, under a header with the student's photo
 * and first name read from the stored session. Everything happens in onCreate: it styles the
 * toolbar, fills the header from the session, and builds the chart from four fixed entries with
 * matching labels, colours and percent formatting. The activity is its own chart selection
 * listener, so a tap on a slice only writes to the log through onValueSelected and
 * onNothingSelected.
 */
package liveon.does.com.ssacademy.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

public class AttendanceDetailActivity extends AppCompatActivity implements OnChartValueSelectedListener {
    Toolbar toolbar;
    TextView loginName;
    UserSession session;
    CircleImageView studentImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_detail);
        loginName = findViewById(R.id.login_name);
        studentImage = findViewById(R.id.login_stu);
        PieChart piechart = findViewById(R.id.piechart);
        // With percent values on, each slice shows its share of the total, so the four 25f entries
        // below each read as 25 percent, whatever their sum.
        piechart.setUsePercentValues(true);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Attendence Chart");
        String toolbarTextColour = "#FFFFFF";
        int parsedToolbarTextColour = Color.parseColor(toolbarTextColour);
        toolbar.setTitleTextColor(parsedToolbarTextColour);
        // Shows the up arrow in the toolbar; a tap on it arrives in onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new UserSession(this);
        if (session != null){
            String studentImageUrl = session.getStudentPic();
            String name = session.getStudentName();
            // A null picture leaves the image view untouched, while the text "null" or an empty
            // string loads the bundled default picture instead of a URL.
            if (studentImageUrl != null){
                if (studentImageUrl.equals("null") || studentImageUrl.equals("")) {
                    Glide.with(this)
                            .load(R.drawable.stu)
                            .into(studentImage);
                } else {
                    Glide.with(this)
                            .load(studentImageUrl)
                            .into(studentImage);
                }
            }
            if (name != null) {
                Log.e("first word is1", String.valueOf(name));
                // A limit of 3 gives at most three parts and only the first is used, so "first
                // middle last extra" shows "first". A name with no space shows in full, and an
                // empty name shows empty text.
                String[] parts = name.split(" ", 3);
                String first = parts[0];
                Log.e("first word is2", String.valueOf(first));
                loginName.setText(first);
            }
        }

        // one entry per attendance type//
        ArrayList<Entry> attendanceEntries = new ArrayList<>();
        // Each entry's second argument is its position, and that position pairs it with the label
        // of the same index below, so the two lists must keep the same length and order. The four
        // values are equal, so the chart shows four equal quarters.
        attendanceEntries.add(new Entry(25f, 0));//position 0 1 2 3
        attendanceEntries.add(new Entry(25f, 1));//present absent holiday leave
        attendanceEntries.add(new Entry(25f, 2));
        attendanceEntries.add(new Entry(25f, 3));

        // pie data set labelled "Attendance Result"//
        PieDataSet attendanceResultDataSet = new PieDataSet(attendanceEntries, "Attendance Result");

        // x values: the attendance types//
        ArrayList<String> attendanceLabels = new ArrayList<>();
        attendanceLabels.add("Present");//position 0 1 2 3
        attendanceLabels.add("Absent");
        attendanceLabels.add("Holiday");
        attendanceLabels.add("Leave");

        // chart data built from the x values and the data set//
        PieData attendanceResultData = new PieData(attendanceLabels, attendanceResultDataSet);

        // Turns each slice value into text ending in a percent sign, which pairs with
        // setUsePercentValues above.
        attendanceResultData.setValueFormatter(new PercentFormatter());

        piechart.setData(attendanceResultData);
        piechart.setDescription("This is Pie Chart");
        piechart.setDrawHoleEnabled(true);
        piechart.setTransparentCircleRadius(25f);
        piechart.setHoleRadius(25f);
        // These are colour resource ids, not colour values; passing the activity to setColors lets
        // the data set resolve them. Their order follows the entry positions, so Present gets
        // colorPresent, Absent gets colorAbsent, and so on.
        int[] colors = new int[]{R.color.colorPresent, R.color.colorAbsent ,R.color.colorHoliday ,R.color.colorLeave };
        attendanceResultDataSet.setColors(colors, this);
        attendanceResultData.setValueTextSize(13f);
        attendanceResultData.setValueTextColor(Color.DKGRAY);
        piechart.setOnChartValueSelectedListener(this);
        // Animates both axes over 1400 ms each when the chart first appears.
        piechart.animateXY(1400, 1400);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Runs the normal back action and then opens HomeActivity as a new screen; returning true
        // marks the up press as handled.
        onBackPressed();
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        return true;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h)
    {
        // A null entry is ignored, so the log line below never dereferences it.
        if (e == null)
            return;
        Log.i("VAL SELECTED", "Value: " + e.getVal() + ", xIndex: " + e.getXIndex() + ", DataSet index: " + dataSetIndex);
    }

    /**
     *
     * this method is called when nothing is selected
     */
    @Override
    public void onNothingSelected()
    {
        Log.i("PieChart", "nothing selected");
    }
}
