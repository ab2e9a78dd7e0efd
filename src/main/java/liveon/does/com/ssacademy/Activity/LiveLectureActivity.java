package liveon.does.com.ssacademy.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

/**
 * Shows the one live lecture it is started with: the extras "leccode", "lectureid" and "staffid"
 * that UpcomingLiveLectureFragment passes from a lecture card. No server call is made.
 */
public class LiveLectureActivity extends AppCompatActivity {

    Toolbar toolbar;
    UserSession session;
    CircleImageView profileImage;
    TextView loginName;
    TextView lectureCodeText;
    TextView lectureIdText;
    TextView staffIdText;

    // Handled the same way as the back button, which returns to the lecture list
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed has already closed the screen, so false is returned.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_lecture);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loginName = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        getSupportActionBar().setTitle("Live Lecture");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new UserSession(LiveLectureActivity.this);

        // Shows the stored child's first name and photo in the toolbar.
        HomeActivity.showStudent(this, session, profileImage, loginName);

        lectureCodeText = findViewById(R.id.lec_code);
        lectureIdText = findViewById(R.id.lecture_id);
        staffIdText = findViewById(R.id.staff_id);

        // A missing extra is shown as text, e.g. "Lecture code: null".
        lectureCodeText.setText("Lecture code: " + getIntent().getStringExtra("leccode"));
        lectureIdText.setText("Lecture id: " + getIntent().getStringExtra("lectureid"));
        staffIdText.setText("Teacher id: " + getIntent().getStringExtra("staffid"));
    }
}
