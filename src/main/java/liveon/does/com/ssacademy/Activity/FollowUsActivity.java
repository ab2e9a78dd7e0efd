/*
 * Shows social and website links and opens the chosen one in an external viewer. onCreate makes
 * this activity the click listener for each of the four buttons and its matching label, sets up
 * the toolbar and shows the student's picture and first name from UserSession. onClick picks the
 * address by view id, so a button and its label share one target.
 */
package liveon.does.com.ssacademy.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

/**
 * Implements OnClickListener so a single handler serves all eight buttons and labels.
 */
public class FollowUsActivity extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar ;
   /**
    * Each service has a button and a label, and both are routed to onClick.
    */
   Button facebookButton,googleButton,twitterButton,websiteButton;
   TextView facebookText,googleText,twitterText,websiteText;
    UserSession session;
    CircleImageView profileImage;
    TextView nameText;

    @Override
    public void onBackPressed() {
        // Back and up always go to HomeActivity. finishAffinity closes this activity and the ones
        // below it in the task with the same affinity.
        Intent i = new Intent(FollowUsActivity.this, HomeActivity.class);
        startActivity(i);
        ActivityCompat.finishAffinity(FollowUsActivity.this);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_us);

        toolbar = findViewById(R.id.toolbar);
        nameText = findViewById(R.id.login_name);
        profileImage = findViewById(R.id.login_stu);

        facebookText = findViewById(R.id.facebook_txt);
        googleText = findViewById(R.id.google_txt);
        twitterText = findViewById(R.id.twitter_txt);
        websiteText = findViewById(R.id.website_txt);

        facebookButton = findViewById(R.id.facebook);
        googleButton = findViewById(R.id.google);
        twitterButton = findViewById(R.id.twitter);
        websiteButton = findViewById(R.id.website);

        facebookButton.setOnClickListener(this);
        googleButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);

        facebookText.setOnClickListener(this);
        googleText.setOnClickListener(this);
        twitterText.setOnClickListener(this);
        websiteText.setOnClickListener(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Follow Us");
        int color = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(color);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        session = new UserSession(this);
        if (session != null) {
            String imagePath= session.getStudentPic();

            String name= session.getStudentName();

            // A null path loads nothing; the text "null" or an empty path falls back to the
            // bundled picture.
            if(imagePath!=null){
                RequestBuilder<Drawable> thumbnailRequest;
                if (!imagePath.equals("null") && !imagePath.equals("")) {
                    thumbnailRequest = Glide.with(FollowUsActivity.this).load(imagePath);}
                else
                    thumbnailRequest =Glide.with(FollowUsActivity.this).load(R.drawable.stu);
                thumbnailRequest.into(profileImage);
            }
            if (name !=null) {
                Log.e("first word is1", String.valueOf(name));
                // Only the first space-separated word of the name is shown.
                String firstWord = name.split(" ", 3)[0];

                Log.e("first word is2", String.valueOf(firstWord));

                nameText.setText(firstWord);

            }
        }
    }

    @Override
    public void onClick(View view) {

        // The Facebook and website buttons and labels open fixed addresses with ACTION_VIEW. The
        // Google and Twitter ids reach a break and do nothing.
        switch (view.getId()){
            case R.id.facebook:
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW,
                 Uri.parse("https://www.facebook.com/examplepage/"));
                // The intent names no app, so the system picks one that can handle the link.
                startActivity(facebookIntent);
                break;
            case R.id.google:
                break;
            case R.id.twitter:
                break;
            case R.id.website:
                Intent websiteIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.website.example/"));
                startActivity(websiteIntent);

                break;
            case R.id.facebook_txt:

                Intent facebookLabelIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/examplepage/"));
                startActivity(facebookLabelIntent);

                break;
            case R.id.website_txt:
                Intent websiteLabelIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.website.example/"));
                startActivity(websiteLabelIntent);
                break;
            case R.id.google_txt:
                break;
            case R.id.twitter_txt:
                break;
        }
    }
}
