/*
 * Loads the chosen page into a WebView with JavaScript enabled. A CustomProgressBar is shown
 * before the load and stays up until the client's onPageFinished dismisses it. The inner client
 * reloads every followed link into the same WebView, so navigation stays on this screen, and the
 * back area just finishes the activity.
 */
package com.fenvinix.row.calls.ui.termsservice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.utils.CustomProgressBar;

/**
 * Shows a web page and its heading picked by the "id" extra: 1 gives the privacy policy, and any
 * other value, including a missing extra, gives the terms of service.
 */
public class TermsService extends Activity {

    TextView headerText;
    LinearLayout backLayout;
    CustomProgressBar loadingBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.activity_terms_and_service);
        headerText = (TextView) findViewById(R.id.header_text);
        backLayout = (LinearLayout) findViewById(R.id.linear_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra reads as 0, so the terms page is the default; the same pageId picks both
        // the heading and the URL, keeping them in step.
        int pageId = getIntent().getIntExtra("id",  0);
        if(pageId == 1){

            headerText.setText(getResources().getString(R.string.privacy_policy));
        }else{
            headerText.setText(getResources().getString(R.string.terms_of_service));
        }

        WebView myWebView = (WebView) findViewById(R.id.web_terms);

        // Shown before loadUrl so it covers the whole first load; onPageFinished in myWebClient
        // dismisses it.
        loadingBar =new CustomProgressBar(this);
        loadingBar.ProgressBarShow();

        WebViewClient webViewClient = new myWebClient();
        myWebView.setWebViewClient(webViewClient);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        myWebView.loadUrl(pageId == 1 ? "http://app-terms.example/privacy-policy.html" : "http://app-terms.example/terms-of-service.html");
    }

    public class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Loading the URL here and returning true keeps every link in this WebView instead of
         * handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each page finishes, pages reached by links included, so the dismiss call
            // happens once per load.
            super.onPageFinished(view, url);
            loadingBar.ProgressBarDismiss();
        }

    }
}
