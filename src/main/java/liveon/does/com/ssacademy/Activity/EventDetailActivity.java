/*
 * Shows one event passed in through intent extras (title, description, day and month text, and its
 * image array as JSON) with an auto-advancing image slider. onCreate builds full image URLs from
 * each usable mediapath into imageList and hands them to a SlidePagerAdapter linked to a
 * CircleIndicator. If there is at least one image, it starts a Timer that every four seconds posts
 * a page advance to the main thread. Back and Up return to EventActivity and finish the activities
 * below in the task.
 */
package liveon.does.com.ssacademy.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Adapter.SlidePagerAdapter;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

import me.relex.circleindicator.CircleIndicator;

public class EventDetailActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView nameText;
    CircleImageView profileImage;
    UserSession session;
    TextView titleText, descText;
    TextView dateText;
    /**
     * Being static, viewPager and currentPage are shared by every instance and keep their values
     * from one detail screen to the next.
     */
    private static ViewPager viewPager;
    private static int currentPage = 0;
    /**
     * Slots are filled by array position, and skipped entries stay null. Only imageList feeds the
     * pager.
     */
    String[] imageUrls;
    private ArrayList<String> imageList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        nameText = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Event Detail");
        int toolbarTextColor = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(toolbarTextColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new UserSession(EventDetailActivity.this);
        if (session != null) {
            String imagePath = session.getStudentPic();
            String name = session.getStudentName();
            if (imagePath != null) {
                (imagePath.equals("null") || imagePath.equals("")
                        ? Glide.with(this).load(R.drawable.stu)
                        : Glide.with(this).load(imagePath)).into(profileImage);
            }
            if (name != null) {
                Log.e("first word is1", String.valueOf(name));
                String[] nameParts = name.split(" ", 3);
                String firstWord = nameParts[0];
                Log.e("first word is2", String.valueOf(firstWord));
                nameText.setText(firstWord);
            }
        }

        dateText = (TextView) findViewById(R.id.de_event_date);
        titleText = (TextView) findViewById(R.id.de_event_title);
        descText = (TextView) findViewById(R.id.de_event_disc);

        Intent intent = getIntent();
        // A missing extra is concatenated as the text "null", for example "null null" when both
        // date extras are absent.
        dateText.setText(intent.getStringExtra("date_day") + " " + intent.getStringExtra("date_month"));
        titleText.setText(intent.getStringExtra("title"));
        descText.setText(intent.getStringExtra("disc"));


        try {
            // Malformed image JSON is caught below and leaves imageList empty, so no slider timer
            // starts.
            JSONArray imageArray = new JSONArray(intent.getStringExtra("imgArray"));
            if (imageArray.length() > 0) {
                imageUrls = new String[imageArray.length()];

                for (int j = 0; j < imageArray.length(); j++) {
                    JSONObject imageJson = imageArray.getJSONObject(j);
                    // Entries whose mediapath is the text "null" or empty are skipped, so
                    // imageList can be shorter than the array.
                    if (!imageJson.getString("mediapath").equals("null") && !imageJson.getString("mediapath").equals(""))
                        imageList.add(imageUrls[j] = "http://media-host.example/" + imageJson.getString("mediapath"));

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager is given imageList itself, so its page count equals the number of usable
        // images.
        viewPager.setAdapter(new SlidePagerAdapter(EventDetailActivity.this, imageList));
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // With no images the slider stays still and no Timer is created.
        if (imageList.size() != 0) {
            // auto-advance the slider every four seconds
            final Handler handler = new Handler();
            final Runnable advanceSlide = new Runnable() {
                public void run() {
                    // Wraps at the pager's page count; ">=" also resets a currentPage carried over
                    // from an earlier detail screen with more images.
                    if (currentPage >= imageList.size()) {
                        currentPage = 0;
                    }
                    // With three images the pages run 0, 1, 2, then back to 0. The post-increment
                    // leaves currentPage one past the page just shown.
                    viewPager.setCurrentItem(currentPage++, true);
                }
            };
            // The timer's task cancels itself at its first run after this screen is gone.
            new Timer().schedule(new TimerTask() { // This will create a new Thread
                @Override
                public void run() {
                    // This runs on the Timer's own thread. Once the activity is destroyed the task
                    // stops here instead of posting.
                    if (isDestroyed()) {
                        cancel();
                        return;
                    }
                    // The pager must be changed on the main thread, so the advance is posted to
                    // the handler created in onCreate.
                    handler.post(advanceSlide);
                }
            }, 4000, 4000);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to EventActivity, which reloads its list from the first page.
        startActivity(new Intent(this, EventActivity.class));
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Navigation has already happened in onBackPressed, so false is returned.
        return false;
    }

}
