/*
 * Starts MainActivity under Robolectric against a local server whose version.json
 * TestSupport.serve writes, and checks what start-up decides: status 1 loads LAUNCH_URL, status 0
 * loads FAIL_URL, an unreachable server still loads LAUNCH_URL, and a web version newer than the
 * saved one clears the WebView cache. Other tests call the AndroidKit and AppShowKit bridges
 * directly and check the WebView client's redirects. Results that arrive from other threads are
 * awaited with TestSupport.await, which idles the main looper between polls.
 */
package com.ralnetro.elephant;

import static com.ralnetro.elephant.TestSupport.FAIL_URL;
import static com.ralnetro.elephant.TestSupport.LAUNCH_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.webkit.WebView;

import com.ralnetro.elephant.WebEngine.VSystemWebViewClient;
import com.ralnetro.elephant.jsobject.AndroidKit;
import com.ralnetro.elephant.jsobject.AppShowKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** MainActivity started as Android starts it: the start-up and server checks, the bridge and the WebView client. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void launchSetsUpTheWebViewAndLoadsLaunchUrl() throws Exception {
        TestSupport.serve(1, "1.0.0", "1.0.0");
        TestSupport.launch();
        WebView webView = TestSupport.webView();
        // The client and both JavaScript bridges must be attached under the names pages call,
        // "AndroidKit" and "AppShowKit".
        assertTrue(shadowOf(webView).getWebViewClient() instanceof VSystemWebViewClient);
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidKit") instanceof AndroidKit);
        assertTrue(shadowOf(webView).getJavascriptInterface("AppShowKit") instanceof AppShowKit);
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertEquals(LAUNCH_URL, TestSupport.awaitUrl(LAUNCH_URL));
        // Equal web versions leave the cache alone.
        assertFalse(shadowOf(webView).wasClearCacheCalled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());     // the splash is gone
    }

    @Test
    public void unreachableServerStillLoadsLaunchUrl() throws Exception {
        // With no server on port 8080 the version request fails, yet start-up must still reach
        // LAUNCH_URL.
        TestSupport.stop();
        TestSupport.launch();
        assertEquals(LAUNCH_URL, TestSupport.awaitUrl(LAUNCH_URL));
    }

    @Test
    public void newerWebVersionClearsTheCacheUnlessSaved() throws Exception {
        // Server web version 1.0.1 against nothing saved clears the cache; after
        // saveVersion("1.0.1") the versions match and the second launch keeps it.
        TestSupport.serve(1, "1.0.0", "1.0.1");
        MainActivity activity = TestSupport.launch();
        assertEquals(LAUNCH_URL, TestSupport.awaitUrl(LAUNCH_URL));
        assertTrue(shadowOf(TestSupport.webView()).wasClearCacheCalled());

        new AndroidKit(activity).saveVersion("1.0.1");
        TestSupport.launch();
        assertEquals(LAUNCH_URL, TestSupport.awaitUrl(LAUNCH_URL));
        assertFalse(shadowOf(TestSupport.webView()).wasClearCacheCalled());
    }

    @Test
    public void serverDownLoadsFailUrlInsteadOfLaunchUrl() throws Exception {
        // Status 0 makes start-up load FAIL_URL.
        TestSupport.serve(0, "1.0.0", "1.0.0");
        TestSupport.launch();
        assertEquals(FAIL_URL, TestSupport.awaitUrl(FAIL_URL));
        // Waits and idles once more to show that no later step replaces FAIL_URL with LAUNCH_URL.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(FAIL_URL, shadowOf(TestSupport.webView()).getLastLoadedUrl());
    }

    @Test
    public void versionsAreSavedAndRead() throws Exception {
        TestSupport.serve(1, "1.0.0", "1.0.0");
        AndroidKit kit = new AndroidKit(TestSupport.launch());
        // Nothing saved reads back as an empty string; the native version is the app's
        // versionName, 1.0.0 here.
        assertEquals("", kit.getWebVersion());
        kit.saveVersion("2.3.4");
        assertEquals("2.3.4", kit.getWebVersion());
        assertEquals("1.0.0", kit.getNativeVersion());
    }

    @Test
    public void goLoadsHomeOrThePage() throws Exception {
        TestSupport.serve(1, "1.0.0", "1.0.0");
        AndroidKit kit = new AndroidKit(TestSupport.launch());
        TestSupport.awaitUrl(LAUNCH_URL);
        kit.go("http://127.0.0.1:8080/cart.html");
        assertEquals("http://127.0.0.1:8080/cart.html", shadowOf(TestSupport.webView()).getLastLoadedUrl());
        // go treats the word "home" as LAUNCH_URL and loads any other value as given.
        kit.go("home");
        assertEquals(LAUNCH_URL, shadowOf(TestSupport.webView()).getLastLoadedUrl());
    }

    @Test
    public void reflushAndLoadingArriveAsActivityResults() throws Exception {
        TestSupport.serve(1, "1.0.0", "1.0.0");
        MainActivity activity = TestSupport.launch();
        TestSupport.awaitUrl(LAUNCH_URL);
        AndroidKit kit = new AndroidKit(activity);
        ShadowActivity shadow = shadowOf(activity);

        // loadingShow goes through an activity started for request code 2003; the spinner is
        // checked only after that result is delivered and the main looper idles.
        kit.loadingShow();
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(2003, request.requestCode);
        shadow.receiveResult(request.intent, 0, null);
        ShadowLooper.idleMainLooper();
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        // loadingClose uses request code 2004, and the test waits for the spinner to close rather
        // than checking at once.
        kit.loadingClose();
        request = shadow.getNextStartedActivityForResult();
        assertEquals(2004, request.requestCode);
        shadow.receiveResult(request.intent, 0, null);
        TestSupport.await(() -> !spinner.isShowing());
        assertFalse(spinner.isShowing());

        kit.go("http://127.0.0.1:8080/cart.html");
        // reflush (code 2002) must bring back LAUNCH_URL even after go moved to cart.html, clear
        // the cache and show a dialog again.
        kit.reflush();
        request = shadow.getNextStartedActivityForResult();
        assertEquals(2002, request.requestCode);
        shadow.receiveResult(request.intent, 0, null);
        assertEquals(LAUNCH_URL, TestSupport.awaitUrl(LAUNCH_URL));
        assertTrue(shadowOf(TestSupport.webView()).wasClearCacheCalled());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appShowKitToastsTheMessage() throws Exception {
        TestSupport.serve(1, "1.0.0", "1.0.0");
        AppShowKit kit = new AppShowKit(TestSupport.launch());
        // Each toast method returns true and shows the message unchanged; exit returns true as
        // well.
        assertTrue(kit.showInfo("Saved"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(kit.showWaring("Out of stock"));
        assertEquals("Out of stock", ShadowToast.getTextOfLatestToast());
        assertTrue(kit.exit());
    }

    @Test
    public void webViewClientSendsServicePhoneCardHome() throws Exception {
        TestSupport.serve(1, "1.0.0", "1.0.0");
        TestSupport.launch();
        TestSupport.awaitUrl(LAUNCH_URL);
        WebView webView = TestSupport.webView();
        VSystemWebViewClient client = (VSystemWebViewClient) shadowOf(webView).getWebViewClient();

        // An outside page is loaded first so that the redirect below shows up as a change of the
        // last loaded URL.
        webView.loadUrl("https://pay.example.com/return");
        // A start on the start page's #/servicephonecard route makes the client load LAUNCH_URL
        // without the fragment and show the spinner.
        client.onPageStarted(webView, LAUNCH_URL + "#/servicephonecard", null);
        assertEquals(LAUNCH_URL, shadowOf(webView).getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());      // the spinner

        // Other pages start without a redirect, so the last loaded URL stays LAUNCH_URL.
        client.onPageStarted(webView, "http://127.0.0.1:8080/cart.html", null);
        assertEquals(LAUNCH_URL, shadowOf(webView).getLastLoadedUrl());

        client.onPageStarted(webView, LAUNCH_URL, null);         // the start page reloads over itself
        // Reloading the start page must not destroy the WebView.
        assertFalse(shadowOf(webView).wasDestroyCalled());
    }
}
