package liveon.does.com.ssacademy.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.e;
import androidx.appcompat.widget.Toolbar;

import com.github.mikephil.charting.c.f;
import com.github.mikephil.charting.c.g;
import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.d.d_2;
import com.github.mikephil.charting.g.c_2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

/**
 * Shows a pie chart of the four attendance types and logs slice selections through the chart
 * listener it implements.
 */
public class AttendanceDetailActivity extends e implements c_2 {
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
        piechart.setUsePercentValues(true);
        toolbar = findViewById(R.id.toolbar);
        a(toolbar);

        d().a().a("Attendence Chart");
        String toolbarTextColour = "#FFFFFF";
        int parsedToolbarTextColour = Color.parseColor(toolbarTextColour);
        toolbar.setTitleTextColor(parsedToolbarTextColour);
        d().a().a(true);
        d().a().a();

        session = new UserSession(this);
        if (session != null){
            String studentImageUrl = session.getStudentPic();
            String teacherName = session.getStudentName();
            if (studentImageUrl != null){
                // A stored image URL of the literal text "null" or an empty string falls back to
                // the bundled placeholder; a real null loads nothing.
                if (studentImageUrl.equals("null") || studentImageUrl.equals("")) {
                    com.bumptech.glide.c_2.a(this)
                            .a(R.drawable.stu)
                            .a(studentImage);
                } else {
                    com.bumptech.glide.c_2.a(this)
                            .a(studentImageUrl)
                            .a(studentImage);
                }
            }
            if (teacherName != null) {
                Log.e("first word is1", String.valueOf(teacherName));
                // Only the first space-separated word is shown; a name with no spaces is shown
                // whole.
                String[] parts = teacherName.split(" ", 3);
                String first = parts[0];
                Log.e("first word is2", String.valueOf(first));
                loginName.setText(first);
            }
        }

        // one entry per attendance type//
        ArrayList<f> dataSetAttendanceResult = new ArrayList<>();
        // Each entry's argument is its position, and that position pairs it with the label of the
        // same index below, so the two lists must keep the same length and order.
        dataSetAttendanceResult.add(new f(0));//position 0 1 2 3
        dataSetAttendanceResult.add(new f(1));//present absent holiday leave
        dataSetAttendanceResult.add(new f(2));
        dataSetAttendanceResult.add(new f(3));

        // pie data set labelled "Attendance Result"//
        h attendanceResultDataSet = new h(dataSetAttendanceResult, "Attendance Result");

        // x values: the attendance types//
        ArrayList<String> Attendance_Result = new ArrayList<>();
        // Label order must match the entry positions above: Present 0, Absent 1, Holiday 2, Leave
        // 3.
        Attendance_Result.add("Present");//position 0 1 2 3
        Attendance_Result.add("Absent");
        Attendance_Result.add("Holiday");
        Attendance_Result.add("Leave");

        // chart data built from the x values and the data set//
        g attendanceResultData = new g(Attendance_Result, attendanceResultDataSet);

        d_2 formatter = new d_2();
        attendanceResultData.a(formatter);

        piechart.setData(attendanceResultData);
        piechart.setDescription("This is Pie Chart");
        piechart.setDrawHoleEnabled(true);
        piechart.setTransparentCircleRadius(25f);
        piechart.setHoleRadius(25f);
        // Colours go to slices by index, so this array follows the same Present, Absent, Holiday,
        // Leave order as the labels.
        int[] colors = new int[]{R.color.colorPresent, R.color.colorAbsent ,R.color.colorHoliday ,R.color.colorLeave };
        attendanceResultDataSet.a(colors, this);
        attendanceResultData.h();
        attendanceResultData.g();
        piechart.setOnChartValueSelectedListener(this);
        piechart.h();
    }

    @Override
    public boolean b() {
        // Returns true so the toolbar up press counts as handled after it opens the home screen.
        onBackPressed();
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        return true;
    }

    @Override
    public void a(f e, int dataSetIndex)
    {
        // A null selection carries no value or index to log, so it is ignored.
        if (e == null)
            return;
        Log.i("VAL SELECTED", "Value: " + e.a + ", xIndex: " + e.b + ", DataSet index: " + dataSetIndex);
    }

    /**
     *
     * this method is called when nothing is selected
     */
    @Override
    public void l_()
    {
        Log.i("PieChart", "nothing selected");
    }
}
