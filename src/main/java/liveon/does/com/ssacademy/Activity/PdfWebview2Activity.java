/*
 * Shows a PDF, whose address comes in the "url" extra, through Google's document viewer inside a
 * WebView, with a non-cancelable dialog up until loading reaches 100 percent. Toolbar icons either
 * hand the same address to FileDownloader or share it as plain text through a chooser. The url
 * field is set in onCreate and read later by onClick.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import liveon.does.com.ssacademy.Custom.FileDownloader;
import liveon.does.com.ssacademy.R;

public class PdfWebview2Activity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    private ImageView downloadButton,shareButton;
    /**
     * Set from the "url" extra in onCreate; the download and share actions reuse it, so it is null
     * there if the extra was missing.
     */
    String url;

    // Toolbar up navigation
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_webview2);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PDF File");
        int centerColor = Color.parseColor("#FFFFFF");
        toolbar.setTitleTextColor(centerColor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        downloadButton = (ImageView) findViewById(R.id.downloadIv);
        shareButton = (ImageView) findViewById(R.id.shareIv);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        AnimationUtils.loadAnimation(this, R.anim.button_anim);
        final ProgressDialog dialog = new ProgressDialog(PdfWebview2Activity.this);
        dialog.setMessage("Loading Data...");
        // The user cannot cancel the dialog, so only the progress callback reaching 100 closes it.
        dialog.setCancelable(false);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.requestFocus();
        webView.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        Log.e("pdf..", ".." + url);
        // The document address is appended as given after "url=", with no encoding applied.
        String viewerUrl = "https://docs.google.com/viewer?embedded=true&url=" + url;
        webView.loadUrl(viewerUrl);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links clicked inside the viewer load in this same WebView instead of an outside
                // browser; returning true marks the navigation as handled.
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {

                // For example, progress values 10 and 60 keep the dialog up and 100 dismisses it;
                // each new page load starts below 100 and shows it again.
                if (progress < 100) {
                    dialog.show();
                }
                if (progress == 100) {
                    dialog.dismiss();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            /**
             * PDF download button
             */
            case R.id.downloadIv:
                // The downloader receives this activity and the PDF address; the created object is
                // not kept.
                new FileDownloader(PdfWebview2Activity.this, url);
                break;
            case R.id.shareIv:
                // Shares the address as plain text with the subject "Policy PDF"; the chooser lets
                // the user pick the target app.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = url;
                String shareSubject = "Policy PDF";
                share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share via"));
                break;
        }
    }
}
