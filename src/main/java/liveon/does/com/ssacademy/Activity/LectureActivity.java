package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Adapter.CachingTabPagerAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

/**
 * Shows the lessons of the child's class with one tab per subject. The subjects are loaded first;
 * each tab is a LectureFragment that finds its subject id in subjectMaps under its page number.
 */
public class LectureActivity extends AppCompatActivity {

    /**
     * Holds one map, page number as String to subject id ("0" is the first tab). LectureFragment
     * reads it 250 ms after its view is made, so it is filled before the pager gets its adapter.
     */
    public static List<Map<String, String>> subjectMaps = new ArrayList<>();

    Toolbar toolbar;
    UserSession session;
    CircleImageView profileImage;
    TextView loginName;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * These fields start as "" so the request never sends null for values missing from the
     * session.
     */
    private String deviceId = "";
    private String classId = "";
    private String sectionId = "";

    // Handled the same way as the back button
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // onBackPressed has already moved to HomeActivity, so false is returned.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back always opens HomeActivity explicitly.
        startActivity(new Intent(this, HomeActivity.class));
        // Finishes this screen and those below it with the same affinity, leaving only the
        // HomeActivity just started.
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loginName = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        getSupportActionBar().setTitle("Lectures");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new UserSession(LectureActivity.this);

        // These locals shadow the fields of the same name. Only the this. assignments below change
        // the fields, and only for non-null values.
        String deviceId = session.getDeviceToken();
        String classId = session.getClassId();
        String sectionId = session.getSectionId();

        if (deviceId != null) {
            this.deviceId = deviceId;
        }

        if (classId != null) {
            this.classId = classId;
        }

        if (sectionId != null) {
            this.sectionId = sectionId;
        }

        HomeActivity.showStudent(this, session, profileImage, loginName);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // The pager moves the tab indicator, and tab selection below moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // Offline there are no tabs and the pager never gets an adapter.
            loadSubjects();
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the subjects of the child's class and section, adds one tab per subject and only then
     * sets the pager's adapter, so every LectureFragment finds its subject id.
     */
    private void loadSubjects() {
        final ProgressDialog dialog = new ProgressDialog(LectureActivity.this);
        dialog.setMessage("Loading.....");
        // The user may dismiss the dialog, but the request still runs and its handler still adds
        // the tabs.
        dialog.setCancelable(true);
        // Http request param
        RequestParams params = new RequestParams();
        params.put("action", "subjectlist");
        params.put("deviceid", deviceId);
        params.put("classid", classId);
        params.put("sectionid", sectionId);
        ApiClient.send(params, new JsonHttpResponseHandler() {

            // Shows the loading dialog if it is not visible yet
            @Override
            public void onStart() {
                super.onStart();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }

            // When the job successfully completes
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("subject_res", response.toString());

                try {
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                        dialog.dismiss();

                        JSONArray data = response.getJSONArray("data");

                        // With no subjects, no tabs or adapter are set and subjectMaps is left as
                        // it was.
                        if (data.length() > 0) {
                            // Page number (tab position) to subject id, e.g. "0" -> first subject.
                            Map<String, String> pageSubjects = new HashMap<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject subject = data.getJSONObject(i);
                                // Key i matches the tab position because the tabs are added in the
                                // same loop and order.
                                pageSubjects.put(String.valueOf(i), subject.getString("subjectid"));
                                // A subject without a field throws here. Tabs added so far stay,
                                // and the pager gets no adapter.
                                tabLayout.addTab(tabLayout.newTab().setText(subject.getString("subjectname")));
                            }
                            // Only one map, so each LectureFragment loads once.
                            subjectMaps.clear();
                            subjectMaps.add(pageSubjects);

                            // One page per tab, so the page count equals the number of subjects.
                            viewPager.setAdapter(new CachingTabPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
                        } else {
                            Toast.makeText(LectureActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        dialog.dismiss();
                        Toast.makeText(LectureActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(LectureActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            // When the job fails
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                super.onFailure(statusCode, headers, res, t);
                dialog.dismiss();
                Toast.makeText(LectureActivity.this, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
        });
    }
}
