/*
 * Shows the page named by the url extra in a WebView with JavaScript enabled, keeping followed
 * links inside the view and showing a loading dialog while a page loads. The client's callbacks
 * share a dialog reference and a pageFinished flag: onPageStarted clears the flag, onLoadResource
 * opens the dialog on the first resource, and onPageFinished dismisses it. Back steps through the
 * WebView history before leaving the activity.
 */
package liveon.does.com.ssacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import liveon.does.com.ssacademy.R;

public class WebviewActivity extends AppCompatActivity {

    private WebView webView;



    @Override
    public void onBackPressed() {

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Log.e("hello..","1..");
        webView = (WebView) findViewById(R.id.webView);

        Intent intent = getIntent();
        Log.e("hello..","2..");
        String url = intent.getStringExtra("url");
        Log.e("hello..","3..");
        webView.setWebViewClient(new WebViewClient() {
            // Null whenever no dialog exists for the current page.
            ProgressDialog progressDialog;
            // set once the page has finished, so resources it loads later show no dialog
            boolean pageFinished;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageFinished = false;
                // a dialog cancelled with the back key gives way to a new one for this page
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog = null;
                }
            }

            // Each followed link loads in this same view, and returning true keeps it from being
            // handed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("hello..","4..");
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                pageFinished = true;
                try {
                    // When no resource load created a dialog, progressDialog is null here and the
                    // resulting exception is caught and logged.
                    if (progressDialog.isShowing()) {
                        Log.e("hello..","6..");
                        progressDialog.dismiss();
                        // Cleared so the next page's first resource can open a new dialog.
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Show a single loading dialog until the page has finished
                if (pageFinished) {
                    return;
                }
                if (progressDialog == null) {
                    Log.e("hello..","5..");
                    progressDialog = new ProgressDialog(WebviewActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }
        });
        Log.e("hello..","7..");
        // Enabled before the first load so the initial page can run its scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);


    }


}
