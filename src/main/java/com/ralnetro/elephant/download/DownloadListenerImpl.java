/*
 * Hands each download link the WebView offers to the system as a view intent, so whichever
 * installed app handles that URL opens it instead of the page.
 */
package com.ralnetro.elephant.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/*
 * @Des 网页下载链接交给系统处理
 * */
public class DownloadListenerImpl implements DownloadListener {

    private Activity activity;

    public DownloadListenerImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL decides which app is chosen; the user agent, disposition, MIME type and
        // length are ignored.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
