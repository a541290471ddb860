package com.ralnetro.elephant;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, against the stand-in server already running (see README):
 * mvn -q test -Dtest=AppLauncher. It lets the start-up check finish and prints what the WebView shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        TestSupport.launch();
        TestSupport.await(() -> shadowOf(TestSupport.webView()).getLastLoadedUrl() != null);
        System.out.println("The WebView shows: " + shadowOf(TestSupport.webView()).getLastLoadedUrl());
    }
}
