package com.ralnetro.elephant;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs the stand-in server of stubs/ where res/xml/config.xml points, and launches the app as Android does. */
final class TestSupport {
    static final String LAUNCH_URL = "http://127.0.0.1:8080/index.html";
    static final String FAIL_URL = "http://127.0.0.1:8080/fail.html";
    private static HttpServer server;

    /** Serves a new folder whose version.json holds these values; returns the folder. */
    static Path serve(int serverStatus, String androidVersion, String webVersion) throws IOException {
        stop();
        Path root = Files.createTempDirectory("www");
        Files.writeString(root.resolve("version.json"), "{\"serverStatus\":" + serverStatus
                + ",\"androidVersion\":\"" + androidVersion + "\",\"webVersion\":\"" + webVersion + "\"}");
        StubServer.posts.clear();
        server = StubServer.start(root, 8080);
        return root;
    }

    static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static MainActivity launch() {
        MainActivity.WXPayBackurl = "";
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webView() {
        return MainActivity.appViewModel.getWebView();
    }

    /** Idles the main looper until done holds, for 10 s at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for the WebView to load url, and returns what it loaded last. */
    static String awaitUrl(String url) throws InterruptedException {
        await(() -> url.equals(shadowOf(webView()).getLastLoadedUrl()));
        return shadowOf(webView()).getLastLoadedUrl();
    }
}
