/*
 * Shows a student's profile screen built from the saved session and a server request. On creation
 * it reads the session, draws the stored photo, puts the first word of the student's name in the
 * collapsing toolbar and, when a network is present, asks for the student's details through
 * StudentDetailHandler, which fills the static fields and then attaches the tab pager. Tapping the
 * photo offers camera or gallery. The chosen image comes back in onActivityResult, is
 * JPEG-compressed and Base64-encoded into imageBase64, and uploadPhoto sends it with the current
 * mediaId. After a successful upload the new picture path goes into the session and the screen
 * restarts itself, so onCreate loads the new picture.
 */
package liveon.does.com.ssacademy.Activity;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.transition.Slide;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;

import liveon.does.com.ssacademy.Adapter.FixedTabPagerAdapter;
import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so these hold the views of the most recently created instance until another onCreate
     * binds them again.
     */
    public static CollapsingToolbarLayout collapsingToolbar;
    public static CircleImageView childPic;
    /**
     * StudentDetailHandler fills these from the first record of the server's answer, and they stay
     * null until that answer arrives. Most blank or "null" server values become "-", but
     * studentFirstName, scholarNo, dateOfBirth and fatherName are copied as is.
     */
    public static String motherPicUrl,motherMediaId,studentFirstName,scholarNo,dateOfBirth,bloodGroup,fatherName,fatherMobile,motherName,motherMobile,address,className,sectionName,staffName,routeName,vehicleName,pickTime,dropTime,stopName,driverMobile,bankName,bankBranch,bankAccountNo,bankIfscCode,sssMid,fatherPicUrl,fatherMediaId;
    /**
     * Created only after a successful detail response, so the pager has no adapter before that.
     */
    FixedTabPagerAdapter pagerAdapter;
    UserSession session;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * pickSource records which dialog option was chosen last; imageBase64 holds the encoded JPEG
     * text that uploadPhoto sends.
     */
    private String pickSource = "",imageBase64 = "";
    private Bitmap photoBitmap;
    /**
     * Package-private so StudentDetailHandler can set it from the server's mediaid. uploadPhoto
     * sends it unchanged unless it is null, empty or the text "null".
     */
    String mediaId = "";
    /**
     * Copied from the session in onCreate; each keeps "" when its session value is null, and
     * requests then carry that empty text.
     */
    private String deviceId = "",studentId = "",teacherName = "";
    
    @Override
    public final boolean onSupportNavigateUp() {
        // The toolbar's Up arrow goes through onBackPressed, so it leads to the home screen the
        // same way the back key does.
        onBackPressed();
        return false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK. A cancelled camera or picker returns a different code and
        // leaves the photo and the server untouched.
        if(resultCode == -1) {
            // 1: photo taken with the camera, 2: image picked from the gallery
            if(requestCode == 1) {
                // ACTION_IMAGE_CAPTURE started without an output URI returns only a small
                // thumbnail bitmap in the "data" extra, and that thumbnail is what gets shown and
                // uploaded.
                photoBitmap = (Bitmap) intent.getExtras().get("data");
                childPic.setImageBitmap(photoBitmap);
                
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Quality 70 out of 100 trades detail for a smaller upload; Base64.DEFAULT wraps
                // the encoded text with line breaks.
                photoBitmap.compress(Bitmap.CompressFormat.JPEG,
                        70,
                        byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                uploadPhoto();
            }
            else if(requestCode == 2) {
                Cursor cursor;
                Uri data = intent.getData();
                // "_data" is the MediaStore column holding the file path on the device. The picked
                // content URI is resolved to that path so BitmapFactory can read the file
                // directly.
                String[] projection = {"_data"};
                cursor = getContentResolver().query(data, projection, null, null, null);
                // Only the first row's path is read, and the cursor is closed before the file is
                // decoded.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(projection[0]);
                String picturePath = cursor.getString(columnIndex);
                cursor.close();
                
                // Gallery images are decoded at full size, unlike the camera thumbnail, and then
                // compressed the same way.
                photoBitmap = BitmapFactory.decodeFile(picturePath);
                
                // a file that can't be read is neither shown nor uploaded
                if (photoBitmap != null) {
                    childPic.setImageBitmap(photoBitmap);
                
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    photoBitmap.compress(Bitmap.CompressFormat.JPEG,
                            70,
                            byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    imageBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    uploadPhoto();
                }
            }
        }
    }
    
    /**
     * Sends the encoded image with action "upprofilepic". The dialog appears in onStart, and the
     * failure, non-success, success and JSON-error paths shown each dismiss it before showing a
     * toast.
     */
    private void uploadPhoto() {
        final ProgressDialog dialog = new ProgressDialog(ProfileActivity.this);
        dialog.setMessage("Loading.....");
        dialog.setCancelable(false);
        
        RequestParams params = new RequestParams();
        params.put("deviceid", deviceId);
        params.put("studentid", studentId);
        // Example: mediaId "" or "null" sends the literal "NEW", and mediaId "57" sends "57". The
        // text "null" appears when the server's mediaid was a JSON null.
        params.put("mediaid", (mediaId != null && !mediaId.equals("null")) && !mediaId.equals("") ? mediaId : "NEW");
        params.put("img", imageBase64);
        params.put("action", "upprofilepic");
        Log.e("para_pic_Update", " "+mediaId);
        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the dialog only if it is not already visible.
                if (!dialog.isShowing())
                    dialog.show();
            }
            
            @Override
            public final void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                dialog.dismiss();
                Toast.makeText(ProfileActivity.this, "Error occured", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }
            
            @Override
            public final void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("profile_pic_res ",response.toString());
                try {
                    // A response without "status" takes the else branch, which reads "msg". If
                    // "msg" is also absent, getString throws and the catch shows the generic
                    // error.
                    if(response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        dialog.dismiss();
                        if (response.getString("status").equalsIgnoreCase("Success")) {
                            Toast.makeText(ProfileActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                            
                            // A non-empty mediapath is joined to the portal base address to form a
                            // full URL. An empty or "null" path is stored as is, and onCreate then
                            // shows the default drawable for it.
                            if(response.getString("mediapath") != null && !response.getString("mediapath").equals("null") && !response.getString("mediapath").equals(""))
                                session.setStudentPic("http://portal.example/"+response.getString("mediapath"));
                            else
                                session.setStudentPic(response.getString("mediapath"));
                    
                            ActivityOptions.makeSceneTransitionAnimation(ProfileActivity.this);
                            // Starting a fresh ProfileActivity and finishing this one makes
                            // onCreate read the new picture from the session and fetch the details
                            // again.
                            Intent profileIntent = new Intent(ProfileActivity.this, ProfileActivity.class);
                            ProfileActivity.this.startActivity(profileIntent);
                            finish();
                        }
                        else {
                            Toast.makeText(ProfileActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        dialog.dismiss();
                        Toast.makeText(ProfileActivity.this, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    dialog.dismiss();
                    Toast.makeText(ProfileActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity, so back goes to a fresh HomeActivity and does not reach earlier screens.
        Intent homeIntent = new Intent(ProfileActivity.this, HomeActivity.class);
        startActivity(homeIntent);
        androidx.core.app.ActivityCompat.finishAffinity(this);
    }
    
    @Override
    public void onClick(View view) {
        // Only childPic registers this listener, in onCreate.
        if(view.getId() == R.id.child_pic) {
            final CharSequence[] items = {"Camera", "Choose from Gallery", "Cancel"};
            
            AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this);
            builder.setTitle("Add Photo!");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Options are matched by their label text, so a changed label in items needs
                    // the same change in these comparisons.
                    if (items[item].equals("Camera")) {
                        pickSource = "Camera";
                        // each source needs its permission before it starts
                        if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // When the permission is missing, this only asks for it and returns;
                            // the camera is not launched on this tap.
                            androidx.core.app.ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.CAMERA}, 101);
                            return;
                        }
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                     } else if (items[item].equals("Choose from Gallery")) {
                        pickSource = "Choose from Gallery";
                        if (ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(ProfileActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            androidx.core.app.ActivityCompat.requestPermissions(ProfileActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                            return;
                        }
                        // ACTION_PICK on the external images URI lets the user choose one image,
                        // whose content URI returns to onActivityResult under request code 2.
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, 2);
                    } else if (items[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
    
        // Slides the screen in from the bottom over 1000 ms when it opens.
        Slide slide = new Slide();
        slide.setSlideEdge(Gravity.BOTTOM);
        slide.setDuration(1000);
        Window window = getWindow();
        window.setEnterTransition(slide);
        
        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.expandedappbar1);
        
        tabLayout = findViewById(R.id.tab_layout);
        childPic = findViewById(R.id.child_pic);
        session = new UserSession(ProfileActivity.this);
        String deviceIdPreference = "",teacherNamePreference = "", studentIdPreference = "",picturePath = "",studentNamePreference = "";
        if(session != null) {
            deviceIdPreference = session.getDeviceToken();
            studentIdPreference = session.getStudentId();
            picturePath = session.getStudentPic();
            studentNamePreference = session.getStudentName();
            teacherNamePreference = session.getTeacherName();
            
            // A null session value leaves the "" default in place for that field.
            if(deviceIdPreference != null) {
                deviceId = deviceIdPreference;
                Log.e("devic...id is : ", deviceId);
            }
            if(studentIdPreference != null)
                studentId = studentIdPreference;
            if(teacherNamePreference != null)
                teacherName = teacherNamePreference;
            // Example: a stored path of "null" or "" loads the bundled stu drawable, while a null
            // path skips both loads.
            if(picturePath != null) {
                if(!picturePath.equals("null") && !picturePath.equals("")) {
                    Log.e("Stu..Session_pic", ".." + picturePath);
                    Glide.with(ProfileActivity.this)
                            .load(picturePath)
                            .into(childPic);
                }
                else {
                    Glide.with(ProfileActivity.this)
                            .load(R.drawable.stu)
                            .into(childPic);
                }
            }
            if(studentNamePreference != null) {
                Log.e("first word is1", String.valueOf(studentNamePreference));
                // A limit of 3 splits at most twice, and only words[0] is used, so "first second
                // third" titles the toolbar "first".
                String[] words = studentNamePreference.split(" ", 3);
                Log.e("first word is2", String.valueOf(words[0]));
                collapsingToolbar.setTitle(words[0]);
            }
        }
    
        // Without a network no detail request is made, so this instance never gets a pager
        // adapter.
        if(!NetworkUtils.isNetworkAvailable(ProfileActivity.this)) {
            Toast.makeText(ProfileActivity.this, "Network is not available", Toast.LENGTH_LONG).show();
        }
        else {
            final ProgressDialog dialog = new ProgressDialog(ProfileActivity.this);
            dialog.setMessage("Loading.....");
            dialog.setCancelable(false);
        
            RequestParams params = new RequestParams();
            params.put("studentid", studentId);
            params.put("deviceid", deviceId);
            params.put("action", "studentdetail");
            Log.e("para", params.toString());
            // StudentDetailHandler fills the static fields before it attaches pagerAdapter, so the
            // tab pages are created only after the answer arrives.
            ApiClient.send(params, new StudentDetailHandler(ProfileActivity.this, dialog));
        }
    
        childPic.setOnClickListener(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // FixedTabPagerAdapter receives getTabCount, so the number and order of these five tabs
        // set the pages it builds.
        tabLayout.addTab(tabLayout.newTab().setText("Detail"));
        tabLayout.addTab(tabLayout.newTab().setText("Class"));
        tabLayout.addTab(tabLayout.newTab().setText("Bus"));
        tabLayout.addTab(tabLayout.newTab().setText("Other"));
        tabLayout.addTab(tabLayout.newTab().setText("Parent Profile"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.pager);

        // keep tabs and pages in sync both ways
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager, and swiping a page moves the tab through the
                // page listener above.
                viewPager.setCurrentItem(tab.getPosition());
            }
            
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
            
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }
}
