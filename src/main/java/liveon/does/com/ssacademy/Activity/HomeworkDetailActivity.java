/*
 * Shows one homework item's fields and its attachments. The text, and the attachment list as a
 * JSON array string, come in as Intent extras. Each attachment object with mediatypename "Image"
 * becomes a thumbnail loaded from the school portal base URL plus its mediapath. Each "PDF"
 * becomes a PDF icon. Tapping either goes through createClickListener, which picks a zoom dialog
 * or a PDF menu from the path text. downloadFile builds the same base URL plus the path and hands
 * it to FileDownloader. Back returns to HomeworkActivity and clears the task.
 */
package liveon.does.com.ssacademy.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.Custom.FileDownloader;
import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkDetailActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView titleText;
    TextView subjectText;
    TextView teacherText;
    TextView assignText;
    TextView submitText;
    TextView descriptionText;

    ImageView homeworkImage;
    LinearLayout imagesLayout;
    FrameLayout frameLayout;
    UserSession session;

    CircleImageView profileImage;
    TextView loginName;

    /**
     * The raw attachment JSON text as received. The list below is built by parsing the extra
     * again, not from this field.
     */
    String imageArray;
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onBackPressed(){
        // Returns to a fresh HomeworkActivity, which reloads the current month, and finishes every
        // activity in the task.
        Intent myIntent = new Intent(HomeworkDetailActivity.this, HomeworkActivity.class);
        startActivity(myIntent);
        ActivityCompat.finishAffinity(this);
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);
        imagesLayout = (LinearLayout)findViewById(R.id.imagesLayout);
        frameLayout = (FrameLayout)findViewById(R.id.frame);

        toolbar = (Toolbar) findViewById(R.id.toolbar);


        setSupportActionBar(toolbar);
        loginName = (TextView) findViewById(R.id.login_name);
        profileImage = (CircleImageView) findViewById(R.id.login_stu);

        getSupportActionBar().setTitle("Homework");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        session = new UserSession(this);
        if (session != null){

            String imageUrl= session.getStudentPic();
            String name= session.getStudentName();

            if (imageUrl != null){

                // A stored value of "null" as text, or an empty value, shows the built-in student
                // picture instead of loading a URL.
                if (imageUrl.equals("null") || imageUrl.equals("")) {
                    Glide
                            .with(HomeworkDetailActivity.this)
                            .load(R.drawable.stu)
                            .into(profileImage);
                }
                else {
                    Glide
                            .with(HomeworkDetailActivity.this)
                            .load(imageUrl)
                            .into(profileImage);
                }

            }
            if (name != null) {
                Log.e("first word is1", String.valueOf(name));
                // With a limit of 3, "A B C D" splits to ["A", "B", "C D"], and only "A" is shown
                // in the header.
                String[] nameParts = name.split(" ", 3);
                Log.e("first word is2", String.valueOf(nameParts[0]));
                String firstName = nameParts[0];
                loginName.setText(firstName);
            }
        }
        titleText = (TextView)findViewById(R.id.title_work);
        subjectText = (TextView)findViewById(R.id.subject_name);
        teacherText = (TextView)findViewById(R.id.teacher_name);
        assignText = (TextView)findViewById(R.id.assign);
        submitText = (TextView)findViewById(R.id.submit_date);
        descriptionText = (TextView)findViewById(R.id.hwork_disc);

        homeworkImage =(ImageView) findViewById(R.id.de_hwork_pic);

        Intent intent = getIntent();

        titleText.setText(intent.getStringExtra("title"));
        subjectText.setText(intent.getStringExtra("subject"));
        teacherText.setText(intent.getStringExtra("teacher"));
        assignText.setText(intent.getStringExtra("assign"));
        submitText.setText(intent.getStringExtra("submit"));
        // The extra keys must match what the caller puts in, including the spelling "discription".
        descriptionText.setText(intent.getStringExtra("discription"));
        imageArray=intent.getStringExtra("imageArray");

        try {
            // The extra must be a JSON array of objects. Text that does not parse goes to the
            // catch below, and no rows are added.
            JSONArray array = new JSONArray(intent.getStringExtra("imageArray"));
            Log.e("jason_is..Tomas.", String.valueOf(array));

            // An empty array hides the whole attachment frame. A non-empty array leaves it as the
            // layout set it until an Image or PDF entry makes it visible.
            if (array.length() > 0) {

                for (int i = 0; i < array.length(); i++) {

                    JSONObject jsonObject = array.getJSONObject(i);


                    // One row is inflated per entry. Entries of any other media type still add a
                    // row, but its image is left unset and has no click listener.
                    LinearLayout listItem = (LinearLayout) getLayoutInflater().inflate(R.layout.images_list_row, null);
                    listItem.setLayoutParams(new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


                    ImageView attachmentImage =(ImageView) listItem.findViewById(R.id.daynamicIv);
                    // The type match is exact and case-sensitive, so "image" or "Pdf" fall through
                    // to the plain row.
                    if (jsonObject.getString("mediatypename").equals("Image")) {
                        frameLayout.setVisibility(View.VISIBLE);
                        Picasso picasso = Picasso.with(HomeworkDetailActivity.this);
                        // mediapath is relative and is appended to the fixed portal base. The same
                        // base is used for the PDF viewer and for downloads.
                        String imagePath = "http://school-portal.example/" + jsonObject.getString("mediapath");
                        RequestCreator request;
                        if (imagePath == null) {
                            request = picasso.load((Uri) null);
                        } else {
                            if (imagePath.trim().length() == 0) {
                                throw new IllegalArgumentException("Path must not be empty.");
                            }
                            request = picasso.load(Uri.parse(imagePath));
                        }
                        request.into(attachmentImage, null);

                        // The listener gets the relative path, not the full URL. It chooses its
                        // branch by file extension, so a path without .png, .jpg or .jpeg does
                        // nothing when tapped, even for an Image entry.
                        attachmentImage.setOnClickListener(createClickListener(attachmentImage,jsonObject.getString("mediapath")));
                    }
                    else if  (jsonObject.getString("mediatypename").equals("PDF")){
                        frameLayout.setVisibility(View.VISIBLE);
                        attachmentImage.setOnClickListener(createClickListener(attachmentImage,jsonObject.getString("mediapath")));
                        attachmentImage.setImageResource(R.drawable.pdf);
                    }
                    imagesLayout.addView(listItem);
                }
            }
            else {
                frameLayout.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        }

    /**
     * The path text chooses: ".png", ".jpg" or ".jpeg" opens a zoom dialog, ".pdf" opens a choice
     * menu, and any other path does nothing when tapped.
     */
    private View.OnClickListener createClickListener(final ImageView thumbnail, final String path) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image extensions are checked before .pdf, and contains matches anywhere in
                // the path. So a path holding both ".jpg" and ".pdf" opens the zoom dialog.
                if (path.contains(".png") || path.contains(".jpg") || path.contains(".jpeg")){
                    Log.e("Image..is","..."+path.toString());

                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeworkDetailActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.image_zoom2, (ViewGroup) v.findViewById(R.id.layout_root));
                    final ImageView zoomImg =(ImageView)layout.findViewById(R.id.fullimage);
                    ImageView downloadImg= (ImageView)layout.findViewById(R.id.download);
                    // The dialog reuses whatever drawable the thumbnail holds right now, without
                    // fetching again. If Picasso has not finished loading, the dialog shows what
                    // the thumbnail currently shows.
                    zoomImg.setImageDrawable(thumbnail.getDrawable());
                    builder.setView(layout);
                    downloadImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Downloads the original file by path, not the zoomed drawable.
                            downloadFile(path);

                        }
                    });
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();}
                else if (path.contains(".pdf")){

                    // The handler below matches the tapped item by its label text, so the labels
                    // in this array and in the checks must stay the same.
                    final CharSequence[] options = {"View Pdf", "Download Pdf","Cancel"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeworkDetailActivity.this);
                    builder.setTitle("Add Photo!");
                    builder.setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (options[item].equals("View Pdf")) {
                                Intent myIntent = new Intent(HomeworkDetailActivity.this, PdfWebviewActivity.class);
                                // PdfWebviewActivity receives the full URL under the "url" extra.
                                myIntent.putExtra("url", "http://school-portal.example/"+path);
                                startActivity(myIntent);
                            } else if (options[item].equals("Download Pdf")) {
                                downloadFile(path);


                            } else if (options[item].equals("Cancel")) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                }

            }
        };
    }
    public final void downloadFile(String path){

        // The relative path gets the same portal base used for thumbnails. The FileDownloader is
        // built with this activity and the URL, and no reference to it is kept.
        String fileUrl = "http://school-portal.example/"+path;
        new FileDownloader(HomeworkDetailActivity.this, fileUrl);
    }
}
