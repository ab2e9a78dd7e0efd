/*
 * Screen for student leave, with a slide-up entry, a toolbar with up navigation and a header
 * showing the student's photo and first name from UserSession. Below the header, a two-tab
 * TabLayout is kept in step with a ViewPager fed by TabPagerAdapter. Picking a tab moves the
 * pager, and swiping the pager moves the tab selection. Up navigation leaves through onBackPressed
 * and then opens HomeActivity.
 */
package liveon.does.com.ssacademy.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.Adapter.TabPagerAdapter;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

public class ApplyLeaveActivity extends AppCompatActivity {

    Toolbar toolbar;
    UserSession session;
    CircleImageView profileImage;
    TextView nameText;
    private String title = "";
    @Override
    @SuppressLint("NewApi")
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_leave);
        // The bottom-edge slide runs for 1000 ms as the window enters. Slide and
        // setEnterTransition are API 21 classes, which is why onCreate suppresses the NewApi lint
        // check.
        Slide enterSlide = new Slide();
        enterSlide.setSlideEdge(Gravity.BOTTOM);
        enterSlide.setDuration(1000);
        getWindow().setEnterTransition(enterSlide);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        nameText=(TextView)findViewById(R.id.login_name);
        profileImage=(CircleImageView) findViewById(R.id.login_stu);


        // This local shadows the toolbar field but comes from the same view id, so the action bar
        // setup below acts on the view the field holds.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Apply Leave");
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new UserSession(ApplyLeaveActivity.this);
        if(session != null){
            String imagePath = session.getStudentPic();
            String name = session.getStudentName();

            if(imagePath!=null){

                // A stored literal "null" or an empty path falls back to the bundled stu drawable.
                // A null path leaves the image view as the layout set it.
                if(imagePath.equals("null") || imagePath.equals("")) {
                    Glide.with(ApplyLeaveActivity.this).load(R.drawable.stu).into(profileImage);
                } else {
                    Glide.with(ApplyLeaveActivity.this).load(imagePath).into(profileImage);
                }
            }

            if(name!=null){
                Log.e("first word is1", String.valueOf(name));

                // With limit 3 there are at most three parts, and element 0 always exists, so
                // "first second third fourth" shows "first". An empty name gives one empty part
                // and a blank label.
                String[] nameParts = name.split(" ",3);
                String firstName=nameParts[0];
                Log.e("first word is2", String.valueOf(firstName));
                nameText.setText(firstName);
            }
        }

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Applied Leaves"));
        tabLayout.addTab(tabLayout.newTab().setText("Apply Leave"));
        // 0 is TabLayout.GRAVITY_FILL, so the two tabs share the full width.
        tabLayout.setTabGravity(0);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is given the tab count, 2 here, so the pager has one page per tab.
        final TabPagerAdapter adapter = new TabPagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Pager swipes update the selected tab, and the listener below turns tab taps into pager
        // moves; together they keep both views in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e("position is..",tab.getPosition()+"");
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


    @Override
    public boolean onSupportNavigateUp() {
        // The default onBackPressed finishes this activity, and HomeActivity is then started as a
        // new screen. Returning true marks the up event as handled.
        onBackPressed();

        startActivity(new Intent(ApplyLeaveActivity.this, HomeActivity.class));
        return true;
    }
}
