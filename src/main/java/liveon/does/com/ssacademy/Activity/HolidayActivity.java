/*
 * Shows the student's picture and first name from UserSession, then sets up a two-tab pager of
 * upcoming and past holidays. The window slides in from the bottom over one second.
 * TabsPagerAdapter is given the tab count, and two listeners keep TabLayout and ViewPager in step:
 * swiping selects the matching tab, and tapping a tab moves the pager. Back and up navigation both
 * restart HomeActivity and finish the task's other activities.
 */
package liveon.does.com.ssacademy.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.Adapter.TabsPagerAdapter;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

public class HolidayActivity extends AppCompatActivity {

    Toolbar toolbar;
    private String text = "";
    UserSession session;
    CircleImageView profileImage;
    TextView loginName;

    // Handled the same way as the back button
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        // The navigation itself happens in onBackPressed; the return value only reports the up
        // event.
        return false;
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class));
        androidx.core.app.ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday);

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

        session = new UserSession(HolidayActivity.this);

        if (session != null) {
            String imagePath = session.getStudentPic();
            String name = session.getStudentName();

            if (imagePath != null) {
                RequestBuilder<Drawable> thumbnailRequest;

                // The literal text "null" and the empty string both mean no picture, so the
                // bundled stu drawable is shown.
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
                // Only the first space-separated word is shown: "Ravi Kumar" gives "Ravi". A
                // leading space, as in " Ravi", gives an empty first element, so the label would
                // be blank.
                String[] nameParts = name.split(" ", 3);
                String firstName = nameParts[0];
                Log.e("first word is2", String.valueOf(firstName));
                loginName.setText(firstName);
            }
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);


        tabLayout.addTab(tabLayout.newTab().setText("Upcoming"));
        tabLayout.addTab(tabLayout.newTab().setText("Past"));
        // GRAVITY_FILL spreads the two tabs across the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The tabs must be added before this line, because the count passed here (2) decides how
        // many pages the adapter offers.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        // Pager-to-tab direction: a swipe selects the tab at the same position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab-to-pager direction: position 0 is Upcoming and 1 is Past, matching the order
                // the tabs were added.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


    }
}
