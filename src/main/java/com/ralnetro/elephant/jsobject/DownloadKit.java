/*
 * Exposes download to page script; it returns true and does nothing with the url.
 */
package com.ralnetro.elephant.jsobject;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class DownloadKit {

    private static final String TAG = "DownloadKit";
    private Context context;

    public DownloadKit(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public boolean download(String url) {
        return true;
    }
}
