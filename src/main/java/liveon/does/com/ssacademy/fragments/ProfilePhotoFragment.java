/*
 * Lets the user replace the father's and mother's photos on a profile screen, and uploads each new
 * photo as soon as it is chosen. Tapping either camera icon opens a Camera/Gallery/Cancel dialog.
 * The chosen source is launched with a request code, and onActivityResult turns the returned image
 * into a Base64 JPEG and hands it to uploadImage. On success, uploadImage writes the full image
 * URL into static fields of ProfileActivity. onCreateView reads those fields to load both
 * previews, so an uploaded photo survives a rebuilt view. onCreateView must run before any click
 * or result, because it sets the context, the views and the device and student ids that every
 * upload sends.
 */
package liveon.does.com.ssacademy.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;

import liveon.does.com.ssacademy.Activity.ProfileActivity;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the two camera icons, while the two preview images get their own
 * anonymous listeners that open a zoom dialog.
 */
public final class ProfilePhotoFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    /**
     * These labels are both the dialog's item texts and the values the item handler compares
     * against, so changing one changes what is shown and what is matched.
     */
    private static final String GALLERY = "Choose from Gallery";
    private static final String CAMERA = "Camera";
    private static final String CANCEL = "Cancel";
     /**
      * All four views are assigned in onCreateView and stay null before it runs. The pics show the
      * previews and the camera icons open the source dialog.
      */
     ImageView fatherPic, motherPic, fatherCamera, motherCamera;
    /**
     * Holds the latest image from any of the four sources and is overwritten by each successful
     * result, so it is not kept per parent.
     */
    private Bitmap bitmap;
    /**
     * These fields hold the Base64 JPEG of the last father and mother photo. They stay empty until
     * a photo is picked for that parent.
     */
    private String fatherImageData = "";
    private String motherImageData = "";
    /**
     * Set to CAMERA or GALLERY in the source dialog just before the matching launcher runs.
     */
    private String selectedSource = "";
    /**
     * Taken from getActivity() in onCreateView and used as the context for dialogs, toasts, Glide
     * and permission checks.
     */
    Context activity;
    UserSession session;
    /**
     * These ids default to empty and are replaced from UserSession only when the session returns a
     * non-null value, so an upload can send empty ids.
     */
    private String deviceId = "";
    private String studentId = "";

    /**
     * Sends one parent photo to the server under action "upperentpic". The tag value imageTag must be
     * "fatherpic" or "motherpic"; any other value still uploads, but neither preview nor stored
     * URL is updated. encodedImage holds the Base64 JPEG.
     */
    private void uploadImage(final String imageTag, final String encodedImage, final String mediaId) {
        // The dialog is created here but shown from the handler's onStart. Being cancelable, it
        // can be closed with Back while the request is still running.
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage("Loading.....");
        progress.setCancelable(true);
        RequestParams params = new RequestParams();
        params.put("deviceid", deviceId);
        params.put("studentid", studentId);
        // A null id, an empty id or the literal text "null" all count as no existing photo. For
        // example, "null" sends "NEW", while "57" sends "57".
        if (mediaId != null && !mediaId.equals("null") && !mediaId.equals("")) {
            params.put("mediaid", mediaId);
        } else {
            params.put("mediaid", "NEW");
        }
        params.put("imgtag", imageTag);
        params.put("action", "upperentpic");
        params.put("img", encodedImage);
        Log.e("para", "Image.." + encodedImage);
        // Each overridden callback below closes the progress dialog on every branch it takes, and
        // a toast then tells the user the outcome.
        ApiClient.send(params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d("profile_pic_res ", response.toString());
                try {
                    // The status is compared case-insensitively, so "success" and "SUCCESS" both
                    // pass. A reply without "status" goes to the else branch and shows the
                    // server's "msg".
                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                        progress.dismiss();
                        if (response.getString("status").equalsIgnoreCase("Success")) {
                            if (imageTag.equals("fatherpic")) {
                                // The returned "mediapath" is relative, so it is prefixed with the
                                // portal host. The full URL is stored in ProfileActivity.fatherPicUrl so that
                                // onCreateView shows this photo when the view is rebuilt.
                                ProfileActivity.fatherPicUrl = "http://school-portal.example/" + response.getString("mediapath");
                                Glide.with(activity).load("http://school-portal.example/" + response.getString("mediapath")).into(fatherPic);
                            } else if (imageTag.equals("motherpic")) {
                                // This is the mother's counterpart of ProfileActivity.fatherPicUrl. The tag
                                // value "motherpic" decides which static field and which ImageView
                                // receive the new path.
                                ProfileActivity.motherPicUrl = "http://school-portal.example/" + response.getString("mediapath");
                                Glide.with(activity).load("http://school-portal.example/" + response.getString("mediapath")).into(motherPic);
                            }
                            // If "msg" is missing, getString throws here after the preview and
                            // stored URL are already updated, and the catch shows the generic
                            // error toast instead.
                            Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        progress.dismiss();
                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException exception) {
                    progress.dismiss();
                    Toast.makeText(activity, "Error occured", Toast.LENGTH_LONG).show();
                }
            }

            // Shows the dialog when the request starts, and the isShowing check keeps a second
            // show from stacking on one already visible.
            @Override
            public void onStart() {
                super.onStart();
                if (!progress.isShowing()) {
                    progress.show();
                }
            }


            // Handles failures that carry a text body, and also receives the forwarded JSON-body
            // failures below.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progress.dismiss();
                Toast.makeText(activity, "Error occured", Toast.LENGTH_LONG).show();
            }

            // Forwards to the text overload so that both failure kinds share one dismiss-and-toast
            // path. The JSON body is turned into text, which is "null" when there is none.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // a timeout, a lost connection or an error status with a JSON body comes here
                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
            }

        });
    }

    /**
     * Asks for camera, read-storage and write-storage permission in one system prompt under
     * request code 101, whichever source triggered it.
     */
    private void requestPermissions() {
        androidx.core.app.ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    /**
     * Returns true when the camera is granted, or when either storage permission is granted, since
     * PERMISSION_GRANTED is 0. For example, with the camera denied and read storage granted, it
     * returns true. This only decides whether the source dialog opens, and each launcher then
     * checks its own permission with granted.
     */
    private boolean checkPermissions() {
        int cameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        int readExternal = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternal = androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraPermission == 0) {
            Log.e("permission1", "fine");
            return true;
        } else if (readExternal == 0 || writeExternal == 0) {
            Log.e("permission2", "coarse");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Whether any of these permissions is granted. The dialog opens with the camera or storage
     * alone, so each source checks the one it needs before it starts.
     */
    private boolean granted(String... permissions) {
        // Stops at the first granted permission, and an empty argument list returns false.
        for (String permission : permissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs either storage permission. Without one, it prompts and returns without launching, so
     * the user has to pick the source again after granting. The picked image comes back as request
     * code 2.
     */
    public void openFatherGallery() {
        if (!granted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    /**
     * The capture intent carries no output location, so the camera returns only a small bitmap in
     * the "data" extra, which request code 1 reads.
     */
    public void openFatherCamera() {
        if (!granted(Manifest.permission.CAMERA)) {
            requestPermissions();
            return;
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(intent, 1);
    }

    /**
     * Works like the father's gallery picker, but its result arrives as request code 4.
     */
    public void openMotherGallery() {
        if (!granted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 4);
    }

    /**
     * Works like the father's camera launcher, but its result arrives as request code 3.
     */
    public void openMotherCamera() {
        if (!granted(Manifest.permission.CAMERA)) {
            requestPermissions();
            return;
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        startActivityForResult(intent, 3);
    }

    // Request codes: 1/2 father photo from camera/gallery, 3/4 mother photo from camera/gallery
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or an unknown code changes nothing, so no preview is replaced and
        // nothing is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            ByteArrayOutputStream baos;
            // The camera branch shows the thumbnail at once, then re-encodes it for upload, so the
            // preview changes even if the upload later fails.
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                bitmap = (Bitmap) bundle.get("data");
                fatherPic.setImageBitmap(bitmap);
                baos = new ByteArrayOutputStream();
                // Quality 60 on the 0–100 JPEG scale keeps the Base64 text small. Base64.DEFAULT
                // also breaks the output into lines.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                fatherImageData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                // ProfileActivity.fatherMediaId is the father's existing media id. An empty or "null" value
                // makes uploadImage send "NEW" instead.
                uploadImage("fatherpic", fatherImageData, ProfileActivity.fatherMediaId);
            } else if (requestCode == 2) {
                // The gallery branch resolves the picked content URI to a file path through the
                // MediaStore DATA column, reads the first row, and then decodes the file.
                Uri selectedImage = data.getData();
                String arr[] = {MediaStore.Images.Media.DATA};
                Cursor cur = activity.getContentResolver().query(selectedImage, arr, null, null, null);
                cur.moveToFirst();
                String filePath = cur.getString(cur.getColumnIndex(arr[0]));
                // The cursor can be closed before decoding because the path has already been
                // copied out of it.
                cur.close();
                bitmap = BitmapFactory.decodeFile(filePath);
                // a file that can't be read is neither shown nor uploaded
                if (bitmap != null) {
                    fatherPic.setImageBitmap(bitmap);
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    fatherImageData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    uploadImage("fatherpic", fatherImageData, ProfileActivity.fatherMediaId);
                }
            } else if (requestCode == 3) {
                // Mirrors request code 1 for the mother's photo, using its own stream variable.
                Bundle bundle = data.getExtras();
                bitmap = (Bitmap) bundle.get("data");
                motherPic.setImageBitmap(bitmap);
                ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, jpegStream);
                motherImageData = Base64.encodeToString(jpegStream.toByteArray(), Base64.DEFAULT);
                // ProfileActivity.motherMediaId plays the same role for the mother's photo.
                uploadImage("motherpic", motherImageData, ProfileActivity.motherMediaId);
            } else if(requestCode == 4){
                // Mirrors request code 2, and only updates the mother's preview and upload data
                // when decoding succeeds.
                Uri selectedImage = data.getData();
                String arr[] = {MediaStore.Images.Media.DATA};
                Cursor cur = activity.getContentResolver().query(selectedImage, arr, null, null, null);
                cur.moveToFirst();
                String filePath = cur.getString(cur.getColumnIndex(arr[0]));
                cur.close();
                bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap != null) {
                    motherPic.setImageBitmap(bitmap);
                    baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    motherImageData = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    uploadImage("motherpic", motherImageData, ProfileActivity.motherMediaId);
                }
            }
        }
    }

    /**
     * The two checks are independent and compare the clicked view by identity with each icon.
     */
    @Override
    public void onClick(View v) {
        if (v == fatherCamera) {
            // On API 23 and above, permissions are granted at runtime, so the dialog opens only
            // when checkPermissions passes, and otherwise the user is prompted. Older versions
            // open the dialog directly, but the launchers still run their own granted checks.
            if (Build.VERSION.SDK_INT > 22) {
                if (!checkPermissions()) {
                    requestPermissions();
                } else {
                    final CharSequence items[] = new CharSequence[]{CAMERA, GALLERY, CANCEL};
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Add Photo!");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The handler matches the tapped item by its label. Choosing an item
                            // closes the list dialog, and Cancel only dismisses it.
                            if (items[which].equals(CAMERA)) {
                                selectedSource = CAMERA;
                                openFatherCamera();
                            } else if (items[which].equals(GALLERY)) {
                                selectedSource = GALLERY;
                                openFatherGallery();
                            } else if (items[which].equals(CANCEL)) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                }
            } else {
                final CharSequence items[] = new CharSequence[]{CAMERA, GALLERY, CANCEL};
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (items[which].equals(CAMERA)) {
                            selectedSource = CAMERA;
                            openFatherCamera();
                        } else if (items[which].equals(GALLERY)) {
                            selectedSource = GALLERY;
                            openFatherGallery();
                        } else if (items[which].equals(CANCEL)) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        }
        // Follows the same flow as the father's icon, but launches the mother's camera or gallery
        // so that results arrive as codes 3 or 4.
        if (v == motherCamera) {
            if (Build.VERSION.SDK_INT > 22) {
                if (!checkPermissions()) {
                    requestPermissions();
                } else {
                    final CharSequence items[] = new CharSequence[]{CAMERA, GALLERY, CANCEL};
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    builder.setTitle("Add Photo!");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (items[which].equals(CAMERA)) {
                                selectedSource = CAMERA;
                                openMotherCamera();
                            } else if (items[which].equals(GALLERY)) {
                                selectedSource = GALLERY;
                                openMotherGallery();
                            } else if (items[which].equals(CANCEL)) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                }
            } else {
                final CharSequence items[] = new CharSequence[]{CAMERA, GALLERY, CANCEL};
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (items[which].equals(CAMERA)) {
                            selectedSource = CAMERA;
                            openMotherCamera();
                        } else if (items[which].equals(GALLERY)) {
                            selectedSource = GALLERY;
                            openMotherGallery();
                        } else if (items[which].equals(CANCEL)) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every field the click handlers and results depend on is assigned here, so this must
        // finish before any of them can run.
        View view = inflater.inflate(R.layout.fragment_tab_fragment_5, container, false);
        activity = getActivity();
        fatherCamera = (ImageView) view.findViewById(R.id.f_camera);
        motherCamera = (ImageView) view.findViewById(R.id.m_camera);
        fatherPic = (ImageView) view.findViewById(R.id.father_pic);
        motherPic = (ImageView) view.findViewById(R.id.mother_pic);
        Log.e("photo is..", ".." + ProfileActivity.fatherPicUrl);
        Log.e("photo2 is..", ".." + ProfileActivity.motherPicUrl);
        // The previews are loaded from the static URLs in ProfileActivity, so photos uploaded
        // earlier reappear when the view is rebuilt.
        Glide.with(activity).load(ProfileActivity.fatherPicUrl).into(fatherPic);
        Glide.with(activity).load(ProfileActivity.motherPicUrl).into(motherPic);

        // A fresh session object is created on each view creation, and any id it lacks keeps its
        // empty default.
        session = new UserSession(activity);
        if (session != null) {
            String sessionDeviceId = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();

            if (sessionDeviceId != null) {
                deviceId = sessionDeviceId;
                Log.e("devic...id is : ", deviceId);
            }
            if (sessionStudentId != null) {
                studentId = sessionStudentId;
                Log.e("Empid...id is : ", studentId);
            }

        }
        fatherCamera.setOnClickListener(this);
        motherCamera.setOnClickListener(this);

        // Tapping a preview opens a dialog that shows its current drawable enlarged, whether that
        // drawable came from Glide or from the latest picked image.
        fatherPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.image_zoom, (ViewGroup) v.findViewById(R.id.layout_root));
                ImageView imgDisplay = (ImageView) layout.findViewById(R.id.fullimage);
                // The dialog reuses the preview's drawable object instead of loading the image
                // again, so it shows exactly what the preview currently displays.
                imgDisplay.setImageDrawable(fatherPic.getDrawable());
                builder.setView(layout);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        // Opens the same zoom dialog for the mother's preview.
        motherPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.image_zoom, (ViewGroup) v.findViewById(R.id.layout_root));
                ImageView imgDisplay = (ImageView) layout.findViewById(R.id.fullimage);
                imgDisplay.setImageDrawable(motherPic.getDrawable());
                builder.setView(layout);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        return view;
    }
}
