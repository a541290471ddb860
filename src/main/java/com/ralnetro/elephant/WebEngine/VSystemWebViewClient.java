package com.ralnetro.elephant.WebEngine;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

import com.ralnetro.elephant.MainActivity;
import com.ralnetro.elephant.progressdialog.SpinnerDialog;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

public class VSystemWebViewClient extends SystemWebViewClient {
    private SpinnerDialog loadingDilaog;
    private String TAG = "VSystemWebViewClient";
    // Set when a page load was redirected to the launch URL, so the next finish event is skipped
    private boolean backHome;

    public VSystemWebViewClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    public VSystemWebViewClient(SystemWebViewEngine parentEngine, SpinnerDialog loadingDilaog) {
        super(parentEngine);
        this.loadingDilaog = loadingDilaog;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The spinner is optional; the single-argument constructor leaves it null.
        if (loadingDilaog != null)
            loadingDilaog.spinnerStart();
        String domain=MainActivity.appViewModel.getDomain();
        // A load of the domain while the view already shows the domain itself (a reload of the start
        // page) goes on to Cordova as any other load.
        if (view.getUrl().equals(domain)&&url.equals(domain)) {
            System.out.println(view.canGoBack());
        }
        else if(!view.getUrl().contains(domain)&&url.contains(domain)&&url.contains("/servicephonecard")){
            backHome=true;
            view.loadUrl(MainActivity.appViewModel.getLanchUrl());
            return;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.e(TAG,url+" onPageFinished");
        // The flag is cleared on the first finish event, so only one onPageFinished is skipped per
        // redirect.
        if(backHome){
            backHome=false;
            return;
        }
        super.onPageFinished(view, url);
    }

    public SpinnerDialog getSpinnerDialog() {
        return loadingDilaog;
    }
}
