/*
 * Displays a single news page in a WebView, taking its heading and address from the launching
 * intent's "title" and "url" extras. initViews wires the toolbar back button, which leaves the
 * screen, and a separate text control that steps back through the WebView's own history. The page
 * client recolours that control whenever a page starts or finishes loading, so it looks active
 * only when there is an earlier page to return to.
 */
package com.quaretix.myenergica;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.myenergica.customcomp.EActivity;

public class ReadNews extends EActivity {

    private Toolbar toolbar;
    private ReadNews mActivity = this;
    private WebView webview;
    private TextView backView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_news);

        // Must run before the extras are applied, since it is what finds titleView and webview.
        initViews();

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");

        titleView.setText(title);
        webview.loadUrl(url);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.topbar);
        ImageView backBtn = (ImageView) findViewById(R.id.left_btn);
        titleView = (TextView) findViewById(R.id.news_title);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webview = (WebView) findViewById(R.id.read_news_webview);
        backView = (TextView) findViewById(R.id.read_news_back);

        WebSettings settings = webview.getSettings();
        // Scripts may run, but pop-up windows and zoom are turned off so browsing stays inside
        // this one view.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // An index above 0 means the history holds an earlier entry, so the control is
                // shown in link blue; on the first page it is grey.
                if (webview.copyBackForwardList().getCurrentIndex() > 0) {
                    backView.setTextColor(getResources().getColor(R.color.link_blue));
                } else {
                    backView.setTextColor(getResources().getColor(R.color.general_gray_text));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webview.copyBackForwardList().getCurrentIndex() > 0) {
                    backView.setTextColor(getResources().getColor(R.color.link_blue));
                } else {
                    backView.setTextColor(getResources().getColor(R.color.general_gray_text));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load each clicked link itself instead of
                // passing it to another app.
                return false;
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same history check as the colouring, so a tap while on the first page
                // does nothing.
                if (webview.copyBackForwardList().getCurrentIndex() > 0) {
                    webview.goBack();
                }
            }
        });

    }

}
