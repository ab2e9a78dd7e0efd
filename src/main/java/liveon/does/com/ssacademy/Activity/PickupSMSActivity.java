/*
 * Collects a pickup request for the logged-in student and posts it to the server: who will
 * collect, their relation, a reason, a date, a time and an optional photo. onCreate reads ids and
 * display data from UserSession, prefills today's date and the current time, and routes every
 * clickable view to one onClick that branches on the view. The date and time pickers share
 * selectedDate, todayDate, selectedTime and currentTime, so a time earlier than the screen's
 * opening time is refused only for today. The photo chooser hands off to the camera or the
 * gallery. onActivityResult stores the picture as Base64 text in encodedImage, which the send
 * branch posts with the form fields.
 */
package liveon.does.com.ssacademy.Activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import liveon.does.com.ssacademy.Custom.NetworkUtils;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.network.ApiClient;
import liveon.does.com.ssacademy.session.UserSession;

/**
 * The activity is its own click and spinner listener, so onClick tells views apart by reference
 * and onItemSelected keeps the chosen relation in a field.
 */
public class PickupSMSActivity extends AppCompatActivity  implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    Toolbar toolbar;
    UserSession session;
    CircleImageView studentPhoto;
    TextView loginNameText, timeText, dateText, personNameText, reasonText;
    ImageView clockIcon, calendarIcon, cameraIcon, personImage;
    CardView clockCard, calendarCard;
    AppCompatButton sendButton;
    MaterialSpinner relationSpinner;
    /**
     * The last picked photo; each camera result or readable gallery result replaces it and
     * re-encodes it into encodedImage.
     */
    private Bitmap photo;
    /**
     * Filled with the current date and time just before each picker opens, so the dialogs start at
     * now.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    private int hourOfDay;
    private int minuteOfHour;
    /**
     * Empty strings are the defaults that get posted when the session has no value, no photo was
     * chosen or no relation was selected.
     */
    private String deviceId = "", studentId = "", teacherId = "", photoSource = "", encodedImage = "", relation = "";
    /**
     * These are built in onCreate, and the picker callbacks and the time check rely on them, so
     * nothing that uses them may run before onCreate.
     */
    SimpleDateFormat dateFormat, timeFormat12, timeFormat24;
    private String currentDateText, formattedTime, currentTime24;
    String amPm;
    Date currentDate;
    /**
     * Dates parsed with dateFormat fall at midnight, and times parsed with timeFormat24 fall on
     * the same base day, so equals and after compare only the day or only the time of day.
     * currentTime is the moment the screen opened and is not refreshed.
     */
    Date todayDate = null;
    Date selectedDate = null, selectedTime = null, currentTime = null;

    /**
     * The toolbar's up arrow takes the same path as the back key, so both return to the pickups
     * list.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    /**
     * Whether any of these permissions is granted. The chooser opens with the camera or storage
     * alone, so each source checks the one it needs before it starts.
     */
    private boolean granted(String... permissions) {
        // Stops at the first granted permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the gallery picker with result code 2. If neither storage permission is held it only
     * asks for them, and the user has to choose the source again after granting.
     */
    public void pickImageFromGallery() {
        if (!granted(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            return;
        }
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 2);
    }

    /**
     * Starts the camera with result code 1, or only asks for the camera permission when it isn't
     * held.
     */
    public void captureImageFromCamera() {
        if (!granted(Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
            return;
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, 1);
    }

    /**
     * Turns a camera or gallery result into the preview and the Base64 JPEG text that the send
     * branch posts; a cancelled result leaves both as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // With no output file given, the camera returns a small thumbnail bitmap in the
                // "data" extra, and that thumbnail is what gets shown and sent.
                photo = (Bitmap) data.getExtras().get("data");
                personImage.setImageBitmap(photo);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // JPEG at quality 60 keeps the upload text small; Base64 flag 0 is the default
                // encoding, which wraps lines.
                photo.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
                byte[] imageBytes = outputStream.toByteArray();
                encodedImage = Base64.encodeToString(imageBytes, 0);
            } else if (requestCode == 2) {
                // The gallery returns a content Uri, and its DATA column gives a file path that
                // BitmapFactory decodes directly.
                Uri selectedImage = data.getData();
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, projection, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(projection[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                photo = (BitmapFactory.decodeFile(picturePath));
                // a file that can't be read leaves the earlier photo and its encoding as they were
                if (photo != null) {
                    personImage.setImageBitmap(photo);

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 60, outputStream);
                    byte[] imageBytes = outputStream.toByteArray();
                    encodedImage = Base64.encodeToString(imageBytes, 0);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the pickups list, then finishes this screen and the activities below it with the
        // same affinity, so back from the list does not lead here again.
        Intent backIntent = new Intent(this, MyPickupsActivity.class);
        startActivity(backIntent);

        ActivityCompat.finishAffinity(PickupSMSActivity.this);
    }

    @Override
    public void onClick(View v) {
        // The time picker is seeded with the current hour and minute, and the false flag asks for
        // 12-hour display.
        if (v == clockIcon || v == clockCard) {
            final Calendar c = Calendar.getInstance();
            hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            minuteOfHour = c.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    if (selectedHour >= 12) {
                        amPm = "PM";
                    } else {
                        amPm = "AM";
                    }
                    String time24;
                    // Hour and minute are joined without padding: 9 and 5 give "9:5", which HH:mm
                    // still parses, and timeFormat12 prints it as "09:05 AM".
                    time24 = selectedHour + ":" + selectedMinute;

                    try {
                        selectedTime = timeFormat24.parse(time24);
                        formattedTime = timeFormat12.format(selectedTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The earliest-time rule applies only when the chosen day is today. A time
                    // equal to the opening minute is accepted, while an earlier one leaves the
                    // shown time unchanged and shows a toast.
                    if (selectedDate.equals(todayDate)) {
                        if (selectedTime.after(currentTime) || selectedTime.equals(currentTime)) {
                            timeText.setText(formattedTime);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please choose after time", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        timeText.setText(formattedTime);
                    }
                }
            }, hourOfDay, minuteOfHour, false);
            mTimePicker.show();
        }

        if (v == calendarIcon || v == calendarCard) {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based, so day 5 of month index 2 becomes "5-3-"
                    // followed by the year; dateFormat parses the unpadded digits leniently.
                    String date = dayOfMonth + "-" + (monthOfYear + 1) + "-" + year;

                    try {
                        // selectedDate feeds the today check in the time picker. A parse failure
                        // keeps the previous date there, while the shown text still changes.
                        selectedDate = dateFormat.parse(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dateText.setText(date);
                }
            }, year, month, dayOfMonth);
            // Setting the minimum one second before now keeps today pickable while blocking
            // earlier days.
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
            datePickerDialog.show();
        }
        if (v == cameraIcon) {
            // Runtime permissions exist from API 23 on; below that, the chooser opens straight
            // away.
            if (Build.VERSION.SDK_INT > 22) {
                int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                boolean hasPermission = false;
                // The chooser opens when the camera permission or at least one storage permission
                // is granted, because each source checks its own permission again before starting.
                if (cameraPermission == 0) // == PackageManager.PERMISSION_GRANTED
                {
                    Log.e("permission1", "fine");
                    hasPermission = true;
                } else if (readStoragePermission != 0 && writeStoragePermission != 0) {
                    hasPermission = false;
                } else {
                    Log.e("permission2", "coarse");
                    hasPermission = true;
                }

                if (!hasPermission) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            101);
                } else {
                    // The listener matches on item text, so renaming an entry here also needs the
                    // matching equals check changed.
                    final CharSequence[] items = {"Camera", "Choose from Gallery", "Cancel"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(PickupSMSActivity.this);
                    builder.setTitle("Add Photo!");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (items[item].equals("Camera")) {
                                photoSource = "Camera";
                                captureImageFromCamera();
                            } else if (items[item].equals("Choose from Gallery")) {
                                photoSource = "Choose from Gallery";
                                pickImageFromGallery();
                            } else if (items[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                }
            } else {

                final CharSequence[] items = {"Camera", "Choose from Gallery", "Cancel"};

                AlertDialog.Builder builder = new AlertDialog.Builder(PickupSMSActivity.this);
                builder.setTitle("Add Photo!");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Camera")) {
                            photoSource = "Camera";
                            captureImageFromCamera();
                        } else if (items[item].equals("Choose from Gallery")) {
                            photoSource = "Choose from Gallery";
                            pickImageFromGallery();
                        } else if (items[item].equals("Cancel")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();
            }
        }
        if (v == sendButton) {

            // Name and reason must both be non-empty before the network check; each missing field
            // shows its own toast and nothing is sent.
            if (!personNameText.getText().toString().equals("") && personNameText.getText().toString() != null) {
                if (!reasonText.getText().toString().equals("") && reasonText.getText().toString() != null) {
                    if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                        Log.e("devon", " Send feedback");
                        // The shown date is parsed and reformatted for the server. Text that fails
                        // to parse ends the send with only a stack trace and no message to the
                        // user.
                        String pickedDateText = dateText.getText().toString();
                        SimpleDateFormat pickedFormat = new SimpleDateFormat("dd-mm-yyyy");
                        Date pickedDate = null;
                        SimpleDateFormat serverFormat = null;
                        String serverDate = null;
                        try {
                            pickedDate = pickedFormat.parse(pickedDateText);
                            serverFormat = new SimpleDateFormat("yyyy-mm-dd");
                            serverDate = serverFormat.format(pickedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            return;
                        }
                        // A cancelable progress dialog; onStart shows it, and every failure and
                        // success path below dismisses it.
                        final ProgressDialog dialog = new ProgressDialog(this);
                        dialog.setMessage("Loading.....");
                        dialog.setCancelable(true);
                        RequestParams para = new RequestParams();
                        // Time is posted as the displayed 12-hour text, img is empty when no photo
                        // was chosen, and relation is empty until the spinner reports a selection.
                        para.put("deviceid", deviceId);
                        para.put("action", "pickuprequest");
                        para.put("studentid", studentId);
                        para.put("teacherid", teacherId);
                        para.put("name", personNameText.getText().toString());
                        para.put("relation", relation);
                        para.put("reason", reasonText.getText().toString());
                        para.put("time", timeText.getText().toString());
                        para.put("date", serverDate);
                        para.put("img", encodedImage);
                        Log.e("para", para.toString());
                        ApiClient.send(para, new JsonHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                dialog.dismiss();
                                Toast.makeText(PickupSMSActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                            }

                            // JSON error responses are routed to the string overload, so both
                            // failure kinds share one dismiss-and-toast path.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                // a timeout, a lost connection or an error status with a JSON body comes here
                                onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject


                                    response) {
                                super.onSuccess(statusCode, headers, response);

                                Log.d("success_response...", response.toString());

                                try {
                                    // Success needs a status field equal to "Success", ignoring
                                    // case; then the server's msg is shown, the list opens and
                                    // this screen finishes. Any other status shows msg and keeps
                                    // the form open for another try.
                                    if (response.has("status") && response.getString("status").equalsIgnoreCase("Success")) {
                                        dialog.dismiss();

                                        Toast.makeText(PickupSMSActivity.this,
                                                response.getString("msg"), Toast.LENGTH_LONG).show();
                                        ActivityOptions.makeSceneTransitionAnimation(PickupSMSActivity.this);
                                        Intent it = new Intent(PickupSMSActivity.this, MyPickupsActivity.class);
                                        startActivity(it);
                                        finish();

                                    } else {
                                        dialog.dismiss();
                                        Toast.makeText(PickupSMSActivity.this,
                                                response.getString("msg"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A missing msg field or a non-string status lands here, and
                                    // the dialog is still dismissed.
                                    dialog.dismiss();
                                    Toast.makeText(PickupSMSActivity.this, "Error occured", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                // Shows the progress dialog when the request starts, unless it is
                                // already visible.
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                        });

                    } else {
                        Toast.makeText(getApplicationContext(), "Network is not available", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter Pickup Reason", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please enter Name", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_sms);
        // Keeps the soft keyboard hidden when the screen opens, so it doesn't cover the form
        // before a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loginNameText = (TextView) findViewById(R.id.login_name);
        studentPhoto = (CircleImageView) findViewById(R.id.login_stu);
        clockCard = (CardView) findViewById(R.id.clock_card);
        calendarCard = (CardView) findViewById(R.id.cal_card);
        clockIcon = (ImageView) findViewById(R.id.clock);
        calendarIcon = (ImageView) findViewById(R.id.calendar);
        cameraIcon = (ImageView) findViewById(R.id.camera);
        personImage = (ImageView) findViewById(R.id.parent_pic);
        timeText = (TextView) findViewById(R.id.time_txt);
        dateText = (TextView) findViewById(R.id.date_txt);
        personNameText = (TextView) findViewById(R.id.person_name);
        relationSpinner = (MaterialSpinner) findViewById(R.id.relation);
        reasonText = (TextView) findViewById(R.id.txt_reason);
        sendButton = (AppCompatButton) findViewById(R.id.btn_send);

        // The toolbar becomes the action bar with a white title and an up arrow, which
        // onSupportNavigateUp handles.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Pickup Request");
        int toolbarTitleColor = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(toolbarTitleColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Each icon and its surrounding card share a handler, so tapping either opens the same
        // picker.
        clockIcon.setOnClickListener(this);
        calendarIcon.setOnClickListener(this);
        clockCard.setOnClickListener(this);
        calendarCard.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        session = new UserSession(this);
        if (session != null) {


            String photoUrl = session.getStudentPic();
            String name = session.getStudentName();
            String sessionDeviceId = session.getDeviceToken();
            String sessionStudentId = session.getStudentId();
            String sessionTeacherId = session.getTeacherId();

            // Null session values leave the empty-string defaults, which are then posted as they
            // are.
            if (sessionDeviceId != null) {
                deviceId = sessionDeviceId;
            }
            if (sessionStudentId != null) {
                studentId = sessionStudentId;
            }
            if (sessionTeacherId != null) {
                teacherId = sessionTeacherId;
            }

            if (photoUrl != null) {
                // The text "null" and an empty string both mean no picture, so the bundled
                // placeholder is loaded instead.
                if (photoUrl.equals("null") || photoUrl.equals("")) {
                    Glide.with(this).load(R.drawable.stu).into(studentPhoto);
                } else {
                    Glide.with(this).load(photoUrl).into(studentPhoto);
                }
            }

            if (name != null) {
                // Only the first word of the name is shown, so "A B C" shows "A".
                String loginName = name.split(" ", 3)[0];
                loginNameText.setText(loginName);
            }

            // These labels are posted as relation exactly as written, including their case.
            relationSpinner.setOnItemSelectedListener(this);
            List<String> relations = new ArrayList<>();
            relations.add("Father");
            relations.add("Mother");
            relations.add("Brother");
            relations.add("Sister");
            relations.add("cousin");
            relations.add("Uncle");
            relations.add("aunty");
            relations.add("Other");

            // Today's date and the current time prefill the form, so sending without opening a
            // picker posts now.
            Calendar c = Calendar.getInstance();
            dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            currentDateText = dateFormat.format(c.getTime());
            dateText.setText(currentDateText);

            currentDate = Calendar.getInstance().getTime();
            timeFormat12 = new SimpleDateFormat("hh:mm a");
            String time12 = timeFormat12.format(currentDate.getTime()); // 12 hour format
            timeText.setText(time12);

            timeFormat24 = new SimpleDateFormat("HH:mm");
            currentTime24 = timeFormat24.format(currentDate.getTime()); // 24 hour format

            // selectedDate and todayDate both start as today, so the time picker's earliest-time
            // rule is active until another day is picked. A parse failure here leaves them null.
            try {
                selectedDate = dateFormat.parse(currentDateText);
                todayDate = dateFormat.parse(currentDateText);
                currentTime = timeFormat24.parse(currentTime24);
                selectedTime = timeFormat24.parse(currentTime24);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, relations);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            relationSpinner.setAdapter(dataAdapter);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the chosen row's label. relation keeps its last value when nothing is selected,
        // because onNothingSelected does nothing.
        relation = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
