/*
 * Shows one article page, chosen by the "url" extra, as a toolbar title and an HTML body in a
 * WebView. loadPage first shows any copy cached by ConnectivityUtil.getPage. It then always
 * fetches a fresh copy with PageCallApi on a background task, shows that copy in place of the
 * cached one, and saves it through ConnectivityUtil.setPage. With an empty url, nothing is looked
 * up or fetched, and only the loading indicator is hidden.
 */
package com.cyrarex.aljadid24;

import RestApi.PageCallApi;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wang.avi.AVLoadingIndicatorView;

import models.PageKifache;

import utils.ConnectivityUtil;

public class WebViewActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageButton btnBack;
    TextView txtTitle;
    WebView webView;
    String url = "";
    AVLoadingIndicatorView avi;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        toolbar = findViewById(R.id.toolbar);
        avi = findViewById(R.id.avi);
        btnBack = findViewById(R.id.btnBack);
        txtTitle = findViewById(R.id.txtTitle);
        webView = findViewById(R.id.webView);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(getIntent().getExtras()!= null) {
            url = getIntent().getExtras().getString("url", "");
        }
        loadPage();
    }

    private void loadPage() {
        // url is "" unless the extra supplies one, so a missing extra ends here.
        if(url.length() == 0){
            avi.smoothToHide();
            return;
        }
        // The cached page lets content appear at once while the network copy loads.
        PageKifache page = ConnectivityUtil.getPage(this,url);
        if(page!= null){
            avi.smoothToHide();
            if( page == null){
                return;
            }
            txtTitle.setText(page.getTitle());
            // The page body is put after a fixed block that adds a script and the styles
            // (right-aligned text, a font from the app's assets). It is then loaded as UTF-8
            // text/html.
            webView.loadDataWithBaseURL("", " <script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script> <style>\nimg{max-width: 100% !important; height:auto; !important;} *{max-width: 100%; text-align: right;}\na + div {display: none;} .wpcf7 {\n    display: none;\n    visibility: hidden;\n    opacity: 0;\n}\n a{color:#CF1F26;} @font-face {\n    font-family: MyFont;\n    src: url(\"file:///android_asset/fonts/ElMessiri-Regular.ttf\")\n}\nbody {\n    font-family: MyFont;\n    font-size: medium;\n    text-align: justify;\n} h2{font-size: 17px;}  blockquote:not(.twitter-tweet,.instagram-media){    position: relative;\n    color: #c00;\n    border: 3px solid #c00;\n    padding: 14px 30px 17px 15px;\n    box-sizing: border-box;\n    margin: 10px 10px 10px 0;}\n blockquote:not(.twitter-tweet,.instagram-media) p{    margin: 0;\n}\nblockquote:not(.twitter-tweet,.instagram-media):before {\n    content: \"\u201d\";\n    font-family: arial;\n    font-size: 100px;\n    height: 0;\n    padding-bottom: 40px;\n    text-align: center;\n    width: 40px;\n    background: #fff;\n    line-height: 92px;\n    position: absolute;\n    top: 12px;\n    right: -20px;\n}</style>\n"
                    + page.getContent(), "text/html", "UTF-8", null);
        }
        // The fetch runs even after a cache hit, so the cached view is replaced when it returns.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            PageKifache page;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                page = PageCallApi.getPageKifache(url);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                avi.smoothToHide();
                // If the fetch fails, whatever cached page is shown stays on screen, and the cache
                // is left as it was.
                if( page == null){
                    return;
                }
                txtTitle.setText(page.getTitle());
                webView.loadDataWithBaseURL("", " <script type=\"text/javascript\" src=\"https://platform.twitter.com/widgets.js\"></script> <style>\nimg{max-width: 100% !important; height:auto; !important;} *{max-width: 100%; text-align: right;}\na + div {display: none;} .wpcf7 {\n    display: none;\n    visibility: hidden;\n    opacity: 0;\n}\n a{color:#CF1F26;} @font-face {\n    font-family: MyFont;\n    src: url(\"file:///android_asset/fonts/ElMessiri-Regular.ttf\")\n}\nbody {\n    font-family: MyFont;\n    font-size: medium;\n    text-align: justify;\n} h2{font-size: 17px;}  blockquote:not(.twitter-tweet,.instagram-media){    position: relative;\n    color: #c00;\n    border: 3px solid #c00;\n    padding: 14px 30px 17px 15px;\n    box-sizing: border-box;\n    margin: 10px 10px 10px 0;}\n blockquote:not(.twitter-tweet,.instagram-media) p{    margin: 0;\n}\nblockquote:not(.twitter-tweet,.instagram-media):before {\n    content: \"\u201d\";\n    font-family: arial;\n    font-size: 100px;\n    height: 0;\n    padding-bottom: 40px;\n    text-align: center;\n    width: 40px;\n    background: #fff;\n    line-height: 92px;\n    position: absolute;\n    top: 12px;\n    right: -20px;\n}</style>\n"
                        + page.getContent(), "text/html", "UTF-8", null);
                if(url.length() > 0){
                    // The fresh page is stored under its url, so the next visit can show it before
                    // its own fetch finishes.
                    ConnectivityUtil.setPage(WebViewActivity.this,url,page);
                }
            }
        };

        // On API 11 and higher, the task runs in the parallel thread pool instead of the serial
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        mFirebaseAnalytics.setCurrentScreen(this, "WebView_screen",null);
    }
}
