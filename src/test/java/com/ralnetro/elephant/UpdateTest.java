/*
 * Covers the app update, the handler's reports to the server and the download listener. When the
 * server's androidVersion is newer, MainActivity keeps the release notes, downloads the apk into
 * its cache folder as shopapp.apk and asks the system to install it through a content URI, loading
 * no page meanwhile. When the apk is missing, the progress dialog closes and no install starts.
 */
package com.ralnetro.elephant;

import static com.ralnetro.elephant.TestSupport.LAUNCH_URL;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.StubServer;

/** The app update, the reports to failUrl and download links. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void newerAppIsDownloadedAndInstalled() throws Exception {
        // Android version 1.0.1 is newer than the app's 1.0.0, so an update starts; the web
        // version matches.
        Path root = TestSupport.serve(1, "1.0.1", "1.0.0");
        Files.createDirectories(root.resolve("download"));
        // 100,000 bytes span many 8192-byte reads in PRDownload, and the marked first and last
        // bytes make a truncated or shifted copy fail assertArrayEquals.
        byte[] apk = new byte[100_000];
        apk[0] = 'P';
        apk[99_999] = 'K';
        // The app is expected to fetch these two paths for version 1.0.1: the apk and its release
        // notes.
        Files.write(root.resolve("download/shopapp_1.0.1.apk"), apk);
        Files.writeString(root.resolve("download/shopapp_1.0.1.android.log.txt"), "Faster checkout");
        MainActivity activity = TestSupport.launch();

        // The install starts only after the download thread's finish message is handled, so the
        // test polls for it.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("Faster checkout", MainActivity.serverAppText);
        File file = new File(activity.getCacheDir(), "shopapp.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The apk is shared as a content URI through the app's file provider, not as a file path.
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.mall.shxhome.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/shopapp.apk"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No page is loaded while the update runs.
        assertNull(shadowOf(TestSupport.webView()).getLastLoadedUrl());
    }

    @Test
    public void failedDownloadClosesTheDialogWithoutInstalling() throws Exception {
        // No download folder exists, so the apk request fails and PRDownload dismisses its dialog
        // without sending the finish message.
        TestSupport.serve(1, "1.0.1", "1.0.0");
        MainActivity activity = TestSupport.launch();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.await(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The notes file is missing too, so no update text is kept.
        assertEquals("", MainActivity.serverAppText);
    }

    @Test
    public void handlerReportsReachFailUrl() throws Exception {
        TestSupport.serve(1, "1.0.0", "1.0.0");
        MainActivity activity = TestSupport.launch();
        TestSupport.awaitUrl(LAUNCH_URL);
        // Messages 6434 and 6435 must each POST one body to the server, in order: "{type:1}" then
        // "{type:2}".
        activity.handler.sendEmptyMessage(6434);
        activity.handler.sendEmptyMessage(6435);
        // The posts arrive after sendEmptyMessage returns, so the test polls until both are
        // recorded.
        TestSupport.await(() -> StubServer.posts.size() == 2);
        assertEquals("{type:1}", StubServer.posts.get(0));
        assertEquals("{type:2}", StubServer.posts.get(1));
    }

    @Test
    public void downloadLinkIsHandedOnAsView() throws Exception {
        TestSupport.serve(1, "1.0.0", "1.0.0");
        MainActivity activity = TestSupport.launch();
        // Calls the WebView's download listener directly; it must hand the link on as ACTION_VIEW
        // with the URL unchanged.
        shadowOf(TestSupport.webView()).getDownloadListener().onDownloadStart(
                "http://127.0.0.1:8080/files/menu.pdf", "", "", "application/pdf", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/files/menu.pdf", view.getDataString());
    }
}
