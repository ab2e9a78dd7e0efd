/*
 * Loads the photo URLs of one gallery from the server and shows them in a grid. onCreate sets the
 * toolbar title from the intent and fills the shared child header through
 * HomeActivity.showStudent. Only when the network is up does it send one "galleryimages" request
 * through ApiClient with the device token and gallery id. The handler turns the "data" array into
 * a String array of URLs for an ImageAdapter on the grid; an empty list, an error status, bad JSON
 * or a failed request each end in a toast instead. A non-cancelable progress dialog covers the
 * request, and every callback path dismisses it.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Adapter.ImageAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

/**
 * The photos of one gallery, started from GalleryCategoryAdapter with the extras "gallery_id" and
 * "gal_name"; the title is the gallery's name.
 */
public class DetailGalleryActivity extends AppCompatActivity {

    UserSession session;
    CircleImageView profileImage;
    TextView loginName;
    GridView gridView;
    Toolbar toolbar;
    /**
     * Starts empty, so the request always carries a deviceid entry even when the session holds no
     * token.
     */
    private String deviceId = "";

    // Handled the same way as the back button, which returns to the gallery list
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        // The work is done by onBackPressed above; returning false reports that no up navigation
        // was handled here.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_gallery);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loginName = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        // getSupportActionBar is non-null here only because setSupportActionBar ran first.
        getSupportActionBar().setTitle(getIntent().getStringExtra("gal_name"));
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        gridView = (GridView) findViewById(R.id.gridview);

        session = new UserSession(DetailGalleryActivity.this);
        String sessionDeviceId = session.getDeviceToken();
        if (sessionDeviceId != null) {
            deviceId = sessionDeviceId;
        }
        // Fills the toolbar photo and first name from what HomeActivity last saved in the session.
        HomeActivity.showStudent(this, session, profileImage, loginName);

        // Without a network nothing is requested and the grid stays empty.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            final ProgressDialog dialog = new ProgressDialog(DetailGalleryActivity.this);
            dialog.setMessage("Loading.....");
            // The user cannot close the dialog, so it stays until a callback dismisses it; each
            // branch of onSuccess and both onFailure methods do.
            dialog.setCancelable(false);
            RequestParams params = new RequestParams();
            params.put("deviceid", deviceId);
            params.put("action", "galleryimages");
            params.put("galleryid", getIntent().getStringExtra("gallery_id"));
            ApiClient.send(params, new JsonHttpResponseHandler() {

                @Override
                public void onStart() {
                    super.onStart();
                    // Keeps the dialog from being shown a second time.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("Gallery_images", response.toString());
                    try {
                        // The status match ignores case; if status is missing or not success,
                        // getString("msg") throws when "msg" is absent, and the catch then shows
                        // the generic error toast.
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();
                            JSONArray images = response.getJSONArray("data");
                            // For example, a "data" array of three objects gives three URLs in the
                            // same order, so grid cell i shows data[i].
                            if (images.length() > 0) {
                                // galleryimg is the full image URL
                                String[] imageUrls = new String[images.length()];
                                for (int i = 0; i < images.length(); i++) {
                                    imageUrls[i] = images.getJSONObject(i).getString("galleryimg");
                                }
                                // A new adapter replaces any earlier one.
                                gridView.setAdapter(new ImageAdapter(DetailGalleryActivity.this, imageUrls));
                            } else {
                                // The dialog was already dismissed above, so only the toast
                                // remains.
                                Toast.makeText(DetailGalleryActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            dialog.dismiss();
                            Toast.makeText(DetailGalleryActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        dialog.dismiss();
                        Toast.makeText(DetailGalleryActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    dialog.dismiss();
                    Toast.makeText(DetailGalleryActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }

                // String.valueOf turns a null error body into the text "null", so both failure
                // paths end in the same dismiss and toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        } else {
            // Uses the application context, so the toast does not depend on this activity.
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }
}
