/*
 * Shows a fixed https page in a web view under a toolbar; the Up arrow steps back through the web
 * history and finishes the activity once there is none. The page title becomes the activity title,
 * with JavaScript and geolocation enabled.
 */
package com.ralnetro.elephant;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewEngine;

public class PopActivity extends AppCompatActivity {

    private WebView webView;
    private SystemWebViewEngine engine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_part_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        makeWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            System.out.println("/******************/");
            // Returns goBack's value: false after stepping back in the page, true after finishing.
            return goBack();
        }
        // Every other item is reported as handled without any action.
        return true;
    }

    protected void makeWebView() {
        webView = findViewById(R.id.tutorialView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);  //打开网页定位功能
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // setTitle changes the activity title, which the toolbar set as action bar
                // displays.
                setTitle(title);
            }
        });
        final String url = "https://baidu.com";
        webView.loadUrl(url);
    }

    protected boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        finish();
        return true;
    }

    /**
     * Must run after makeWebView, because initJsObject uses webView.
     */
    protected void afterInit(){
        initJsObject();
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void initJsObject(){
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
