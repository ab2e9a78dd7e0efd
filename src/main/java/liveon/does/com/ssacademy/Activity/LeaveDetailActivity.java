/*
 * Shows one leave request whose fields all arrive as Intent string extras. It fills the header
 * from UserSession: the full name in the page body, the first word in the toolbar, and the profile
 * picture. The reject-reason row appears only when the status extra is "2". Back and toolbar-up
 * both go to ApplyLeaveActivity and clear the task.
 */
package liveon.does.com.ssacademy.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

public class LeaveDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    UserSession session;
    CircleImageView profileImage;
    TextView loginName;

    private TextView nameText;
    private TextView fromDateText;
    private TextView toDateText;
    private TextView descriptionText;
    private TextView numDaysText;
    private TextView reasonText;
    private TextView rejectReasonText;
    private LinearLayout rejectLayout;
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed(){
        // Opens ApplyLeaveActivity and finishes every activity in this task, so back does not
        // return to earlier screens.
        Intent myIntent = new Intent(LeaveDetailActivity.this, ApplyLeaveActivity.class);
        startActivity(myIntent);
        androidx.core.app.ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_detail);


        loginName = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Leave Detail");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameText = (TextView) findViewById(R.id.name);

        session = new UserSession(this);
        if (session != null){

            String imageUrl= session.getStudentPic();
            String name= session.getStudentName();

            if (imageUrl != null){

                // The text "null" and an empty value both fall back to the built-in student
                // picture.
                if (imageUrl.equals("null") || imageUrl.equals("")) {
                    Glide
                            .with(LeaveDetailActivity.this)
                            .load(R.drawable.stu)
                            .into(profileImage);
                }
                else {
                    Glide
                            .with(LeaveDetailActivity.this)
                            .load(imageUrl)
                            .into(profileImage);
                }

            }
            if (name != null) {
                // The body shows the whole name. The toolbar shows only the first word, for
                // example "A" from "A B C D", because split with limit 3 gives ["A", "B", "C D"].
                nameText.setText(name);
                Log.e("first word is1", String.valueOf(name));
                String[] nameParts = name.split(" ", 3);
                Log.e("first word is2", String.valueOf(nameParts[0]));
                String firstName = nameParts[0];
                loginName.setText(firstName);
            }
        }

        fromDateText = (TextView) findViewById(R.id.fromDateTv);
        toDateText = (TextView) findViewById(R.id.toDateTv);
        descriptionText = (TextView) findViewById(R.id.discTv);
        numDaysText = (TextView) findViewById(R.id.numDaysTv);
        reasonText = (TextView) findViewById(R.id.reason);
        rejectReasonText = (TextView) findViewById(R.id.reject_reason);
        rejectLayout =(LinearLayout) findViewById(R.id.reject_layout);

        Intent intent = getIntent();
        if (intent != null){

            reasonText.setText(intent.getStringExtra("reason"));
            fromDateText.setText(intent.getStringExtra("from_date"));
            toDateText.setText(intent.getStringExtra("to_date"));
            // The description box shows the "leave_reason" extra, while the reason box shows the
            // "reason" extra.
            descriptionText.setText(intent.getStringExtra("leave_reason"));
            numDaysText.setText(intent.getStringExtra("days"));
            // Only the exact status text "2" shows the reject row and its reason. Every other
            // status hides the row.
            if (intent.getStringExtra("status").equals("2")) {
                rejectLayout.setVisibility(View.VISIBLE);
                rejectReasonText.setText(intent.getStringExtra("reject_reason"));

            }
            else {
                rejectLayout.setVisibility(View.GONE);
            }
        }

    }
}
