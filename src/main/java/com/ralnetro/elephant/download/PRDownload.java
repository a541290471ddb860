/*
 * Downloads a file over HTTP into a given folder while a horizontal, non-cancellable dialog shows
 * the percentage, then tells MainActivity through its handler that the download finished.
 * showDownload shows the dialog on the calling thread and runs download on a new thread. The
 * dialog is dismissed both on success and on IOException, but only success sends
 * DOWNLOAD_APP_FINISN.
 */
package com.ralnetro.elephant.download;

import android.app.ProgressDialog;
import android.util.Log;

import com.ralnetro.elephant.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * @Des 下载新版本 apk 并显示进度, 完成后通知 MainActivity 安装
 * */
public class PRDownload {
    private String TAG = "PRDownload";

    public void showDownload(final MainActivity activity, final String url, final String dirPath, final String fileName) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMessage(MainActivity.serverAppText);          //更新说明
        dialog.setCancelable(false);
        dialog.setMax(100);
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    download(url, new File(dirPath, fileName), dialog);
                    dialog.dismiss();
                    // Reached only when download returned normally, so the output stream has
                    // already been closed and the file is complete.
                    activity.handler.sendEmptyMessage(MainActivity.DOWNLOAD_APP_FINISN);
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + url, e);
                    dialog.dismiss();
                }
            }
        }.start();
    }

    private void download(String url, File file, ProgressDialog dialog) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // Both are long so done * 100 cannot overflow on large files; getContentLength gives
            // -1 when the server sends no length.
            long total = conn.getContentLength(), done = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // With an unknown length the bar is left unchanged; with a known one, 40960 of
                // 81920 bytes sets 50.
                if (total > 0) {
                    dialog.setProgress((int) (done * 100 / total));
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
