/*
 * Shows a PDF, whose address comes in the "url" extra, through Google's "gview" document viewer
 * inside a WebView. The toolbar shows the student's picture and first name from UserSession. A
 * WebViewClient shows a "Loading Error" toast on network, SSL or HTTP errors and a "success" toast
 * when a page finishes. There is no progress dialog on this screen.
 */
package liveon.does.com.ssacademy.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import liveon.does.com.ssacademy.R;
import liveon.does.com.ssacademy.session.UserSession;

public class PdfWebviewActivity extends AppCompatActivity {

    Toolbar toolbar;
    String url;
    UserSession session;
    CircleImageView profileImage;
    TextView nameText;

    // Toolbar up navigation
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_webview);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        nameText = findViewById(R.id.login_name);
        profileImage = findViewById(R.id.login_stu);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PDF File");
        int centerColor = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(centerColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        AnimationUtils.loadAnimation(this, R.anim.button_anim);
        session =new UserSession(PdfWebviewActivity.this);
        if(session!=null)
        {
            String imagePath = session.getStudentPic();
            String fullName = session.getStudentName();
            // A null path leaves the image view as the layout defines it. The literal text "null"
            // or an empty path loads the bundled stu drawable instead, and any other value is
            // loaded by Glide.
            if(imagePath!=null) {
                if (!imagePath.equals("null") && !imagePath.equals("")) {
                    Glide.with(PdfWebviewActivity.this)
                            .load(imagePath)
                            .into(profileImage);
                } else {
                    Glide.with(PdfWebviewActivity.this)
                            .load(R.drawable.stu)
                            .into(profileImage);
                }
            }
            if(fullName!=null) {
                Log.e("first word is1", String.valueOf(fullName));
                // A limit of 3 gives at most three parts and only the first is shown. For example,
                // "A B C D" splits into "A", "B" and "C D", so "A" is shown; an empty name yields
                // one empty part.
                String[] nameParts = fullName.split(" ", 3);
                Log.e("first word is2", String.valueOf(nameParts[0]));
                nameText.setText(nameParts[0]);

            }



        }

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);


        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        Log.e("pdf..", ".." + url);
        // The address is appended as given after "url=", and a missing extra leaves the text
        // "null" there.
        String viewerUrl = "https://docs.google.com/gview?embedded=true&url=" + url;
        webView.loadUrl(viewerUrl);

        webView.setWebViewClient(new WebViewClient() {
            // Handle error
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On newer platforms this callback fires for any failed resource, such as an image
                // inside the viewer, not only for the main page.
                Toast.makeText(PdfWebviewActivity.this, "Loading Error", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Toast.makeText(PdfWebviewActivity.this, "Loading Error", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Toast.makeText(PdfWebviewActivity.this, "Loading Error", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for every page that finishes, including navigations inside the viewer, so
                // the toast can appear more than once.
                Toast.makeText(PdfWebviewActivity.this, "success", Toast.LENGTH_LONG).show();
            }
        });

    }

}
