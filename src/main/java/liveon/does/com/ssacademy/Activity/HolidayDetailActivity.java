/*
 * Shows one holiday passed in by the starting Intent: title, description, start and end dates, day
 * count and an image. The same toolbar, profile picture and first name appear as on the other
 * screens. Every holiday value comes from a string extra, and only the images are loaded, through
 * Glide. Back and up return to HolidayActivity and finish the task's other activities, so the list
 * screen is created again rather than resumed.
 */
package liveon.does.com.ssacademy.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

public class HolidayDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView dateFrom, dateTo, totalHoliday, holidayDesc, holidayTitle;
    ImageView holidayImage;
    UserSession session;
    CircleImageView profileImage;
    TextView loginName;

    // Handled the same way as the back button
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed() {
        // Goes back to the holiday list instead of the home screen, and finishing the task's
        // activities keeps back from returning here.
        startActivity(new Intent(this, HolidayActivity.class));
        androidx.core.app.ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday_detail);

        loginName = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.BOTTOM);
        slide.setDuration(1000);
        // A 1000 ms slide from the bottom edge is used as this window's enter animation.
        getWindow().setEnterTransition(slide);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Holidays");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new UserSession(HolidayDetailActivity.this);

        if (session != null) {
            String imagePath = session.getStudentPic();
            String name = session.getStudentName();

            if (imagePath != null) {
                RequestBuilder<Drawable> thumbnailRequest;

                // The literal text "null" and the empty string both fall back to the bundled stu
                // drawable.
                if (imagePath.equals("null") || imagePath.equals("")) {
                    thumbnailRequest = Glide.with(this)
                            .load(R.drawable.stu);
                } else {
                    thumbnailRequest = Glide.with(this)
                            .load(imagePath);
                }

                thumbnailRequest.into(profileImage);
            }

            if (name != null) {

                Log.e("first word is1", String.valueOf(name));
                // As on the list screen, only the first space-separated word of the name is shown.
                String[] nameParts = name.split(" ", 3);
                String firstName = nameParts[0];
                Log.e("first word is2", String.valueOf(firstName));
                loginName.setText(firstName);
            }
        }

        holidayImage = (ImageView) findViewById(R.id.de_holiday_pic);
        dateFrom = (TextView) findViewById(R.id.holiday_date_from);
        dateTo = (TextView) findViewById(R.id.holiday_date_to);
        totalHoliday = (TextView) findViewById(R.id.no_of_holiday);
        holidayDesc = (TextView) findViewById(R.id.de_holiday_disc);
        holidayTitle = (TextView) findViewById(R.id.holidat_title);

        RequestBuilder<Drawable> holidayImageRequest;
        Intent intent = getIntent();

        // The null check comes first so the later equals calls never run on a missing extra; a
        // missing, "null" or empty picture shows the images_not_ava placeholder.
        if (intent.getStringExtra("holidat_pic") == null || intent.getStringExtra("holidat_pic").equals("null") || intent.getStringExtra("holidat_pic").equals("")) {
            holidayImageRequest = Glide.with(this)
                    .load(R.drawable.images_not_ava);
        } else {
            // Any other value is treated as a path relative to a fixed media host and appended to
            // it before loading.
            holidayImageRequest = Glide.with(this)
                    .load("http://media-host.example/" + intent.getStringExtra("holidat_pic"));
        }

        holidayImageRequest.into(holidayImage);

        // Each missing extra yields null, and TextView shows null as empty text, so absent values
        // leave blank fields instead of failing.
        dateFrom.setText(intent.getStringExtra("date_from"));
        dateTo.setText(intent.getStringExtra("date_to"));
        totalHoliday.setText(intent.getStringExtra("total_holiday"));
        holidayDesc.setText(intent.getStringExtra("holiday_disc"));
        holidayTitle.setText(intent.getStringExtra("holiday_title"));
    }
}
