/*
 * Shows the logged-in student's picture and first name, then asks the server for gallery
 * categories and fills a grid with them. onCreate reads the device token, class id, picture and
 * name from UserSession. It copies the ids into fields that the request parameters use, then sends
 * an asynchronous request through ApiClient when a network is available. The response handler
 * shows a non-cancelable progress dialog on start and dismisses it on each outcome. On success it
 * turns each JSON category into a Timetable entry and hands the list to GalleryCategoryAdapter for
 * the grid.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import liveon.does.com.ssacademy.Adapter.GalleryCategoryAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;
import liveon.does.com.ssacademy.model.Timetable;

public class GalleryActivity extends AppCompatActivity {

    UserSession session;
    CircleImageView profileImage;
    TextView loginName;
    /**
     * Replaced by a fresh Timetable for each JSON category, so the entries in galleryItems never
     * share one object.
     */
    Timetable galleryItem;
    /**
     * Created empty in onCreate and only appended to by onSuccess, so the grid shows the
     * categories of the single request this screen sends.
     */
    ArrayList<Timetable> galleryItems;
    GridView gridView;
    Toolbar toolbar;
    GalleryCategoryAdapter adapter;
    /**
     * Both ids default to empty strings, so the request parameters carry "" rather than null when
     * the session has no token or class id.
     */
    private String deviceId = "";
    private String classId = "";


    // Handled the same way as the back button
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        // The navigation itself happens in onBackPressed; the return value only reports the up
        // event to the framework.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Starts HomeActivity and then finishes every activity in this task, so back from the
        // gallery never returns to earlier screens.
        startActivity(new Intent(this, HomeActivity.class));
        androidx.core.app.ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loginName = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        getSupportActionBar().setTitle("Gallery");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        gridView = (GridView) findViewById(R.id.gridview);
        galleryItems = new ArrayList<>();
        galleryItem = new Timetable();

        session = new UserSession(GalleryActivity.this);

        if (session != null) {
            // These locals shadow the fields and are copied over only when non-null, which keeps
            // the "" defaults otherwise.
            String deviceId = session.getDeviceToken();
            String classId = session.getClassId();

            String imagePath = session.getStudentPic();
            String name = session.getStudentName();

            if (deviceId != null) {
                this.deviceId = deviceId;
            }

            if (classId != null) {
                this.classId = classId;
            }

            if (imagePath != null) {
                RequestBuilder<Drawable> thumbnailRequest;

                // The stored picture may be the literal text "null" or empty; both fall back to
                // the bundled stu drawable.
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
                // Only the first space-separated word is shown. With a limit of 3, "Anna Maria
                // Lopez Diaz" splits into "Anna", "Maria", "Lopez Diaz"; nameParts[0] always
                // exists, even for an empty name.
                String[] nameParts = name.split(" ", 3);
                String firstName = nameParts[0];
                Log.e("first word is2", String.valueOf(firstName));
                loginName.setText(firstName);
            }
        }

        // Without a network no request is made, the grid stays empty and only a toast appears.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Log.e("devlog", " prepare gallery");
            final ProgressDialog dialog = new ProgressDialog(GalleryActivity.this);
            dialog.setMessage("Loading.....");
            // Not cancelable, so the user cannot close it before the response handler dismisses
            // it.
            dialog.setCancelable(false);
            // Http request param
            RequestParams params = new RequestParams();
            // The server receives the device token, the fixed action "gallerycat" and the class
            // id.
            params.put("deviceid", deviceId);
            params.put("action", "gallerycat");
            params.put("classid", classId);
            ApiClient.send(params, new JsonHttpResponseHandler() {

                // Shows the loading dialog if it is not visible yet
                @Override
                public void onStart() {
                    super.onStart();
                    // The guard keeps show from being called on a dialog that is already visible.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }

                // When the job successfully completes
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d("Gallery_respose", "" + response.toString());

                    try {

                        // Only a "status" of "success", in any letter case, counts. A missing
                        // status goes to the else branch, which reads "msg"; if that key is absent
                        // too, getString throws and the catch shows the generic error.
                        if (response.has("status") && response.getString("status").equalsIgnoreCase("success")) {
                            dialog.dismiss();

                            JSONArray categoryArray = response.getJSONArray("data");

                            // An empty "data" array shows "Data Not Found" and sets no adapter, so
                            // the grid stays blank.
                            if (categoryArray.length() > 0) {
                                for (int i = 0; i < categoryArray.length(); i++) {
                                    JSONObject categoryJson = categoryArray.getJSONObject(i);
                                    galleryItem = new Timetable();
                                    // Timetable fields are reused here: subject holds the image,
                                    // period the category name and weekday the category id, so
                                    // whatever reads these entries must use the same mapping.
                                    galleryItem.subject = categoryJson.getString("galleryimg");
                                    galleryItem.period = categoryJson.getString("galleryname");
                                    galleryItem.weekday = categoryJson.getString("galleryid");
                                    galleryItems.add(galleryItem);
                                }

                                // The adapter is built only after the whole array parsed;
                                // setAdapter followed by notifyDataSetChanged draws the grid.
                                adapter = new GalleryCategoryAdapter(GalleryActivity.this, galleryItems);
                                gridView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(GalleryActivity.this, "Data Not Found", Toast.LENGTH_LONG).show();
                            }


                        } else {
                            dialog.dismiss();
                            Toast.makeText(GalleryActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }


                    } catch (JSONException e) {
                        // A missing key or wrong type in any category aborts the loop; entries
                        // parsed before it stay in galleryItems, but no adapter is set.
                        dialog.dismiss();
                        Toast.makeText(GalleryActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                    }
                }

                // When the job fails
                @Override
                public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                    super.onFailure(statusCode, headers, res, t);
                    dialog.dismiss();
                    Toast.makeText(GalleryActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }

                // String.valueOf turns a null errorResponse into the text "null", then the string
                // overload runs, so both failure kinds dismiss the dialog and show the same toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // a timeout, a lost connection or an error status with a JSON body comes here
                    onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
        }
    }
}
