/*
 * Hosts the live lecture list as two tabs backed by a ViewPager. onCreate fills the toolbar and
 * child header, then adds the "Upcoming" and "Past" tabs in the same order as the adapter's
 * positions. It links pager and tabs both ways, so swiping and tapping stay in step. Back and up
 * both start HomeActivity and finish this task's activities, so leaving always lands on a newly
 * created home screen.
 */
package liveon.does.com.ssacademy.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.fragments.PastLiveLectureFragment;
import liveon.does.com.ssacademy.fragments.UpcomingLiveLectureFragment;
import liveon.does.com.ssacademy.session.UserSession;

/**
 * Shows live lectures in two tabs, "Upcoming" and "Past", paged by a ViewPager.
 */
public class LiveLectureListActivity extends AppCompatActivity {

    Toolbar toolbar;
    UserSession session;
    CircleImageView profileImage;
    TextView loginName;

    /**
     * Two fixed tabs: position 0 is upcoming live lectures and 1 is past live lectures.
     */
    static final class LiveLecturePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Uses the activity's support FragmentManager, which holds the pages' fragments.
         */
        LiveLecturePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the upcoming list and any other position the past list; with
            // getCount at 2, that is only 1.
            if (position == 0) {
                return new UpcomingLiveLectureFragment();
            }
            return new PastLiveLectureFragment();
        }

        @Override
        public int getCount() {
            // Must match the two tabs added in onCreate, since tab index and page position are
            // used as the same number.
            return 2;
        }
    }

    // Handled the same way as the back button
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed has already left this screen; false reports that no up navigation was
        // handled here.
        return false;
    }

    @Override
    public void onBackPressed() {
        // The new HomeActivity runs its onCreate again, so it restarts the location services and
        // reloads the child.
        startActivity(new Intent(this, HomeActivity.class));
        // Finishes this activity and those below it in the task with the same affinity, so back
        // does not return to earlier screens.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_lecture_list);

        loginName = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Live Lectures");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new UserSession(LiveLectureListActivity.this);

        HomeActivity.showStudent(this, session, profileImage, loginName);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        // Order matters: the first tab added is index 0, which the adapter maps to the upcoming
        // list.
        tabLayout.addTab(tabLayout.newTab().setText("Upcoming"));
        tabLayout.addTab(tabLayout.newTab().setText("Past"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new LiveLecturePagerAdapter(getSupportFragmentManager()));

        // Swiping the pager moves the tab indicator.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the page with the same index.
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
