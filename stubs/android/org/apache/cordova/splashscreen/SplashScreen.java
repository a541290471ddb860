/*
 * Stand-in for Cordova's splash-screen plugin, which no reachable registry serves with a static
 * removeSplashScreen(boolean). Registered in res/xml/config.xml to load at start, it shows a plain
 * full-screen splash until removeSplashScreen is called from any thread, or for about 3 s at most.
 */
package org.apache.cordova.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.apache.cordova.CordovaPlugin;

public class SplashScreen extends CordovaPlugin {
    private static Dialog splash;

    @Override
    protected void pluginInitialize() {
        Activity activity = cordova.getActivity();
        // Cordova starts its plugins again on later page loads: show once per activity
        if (splash != null && splash.getOwnerActivity() == activity) {
            return;
        }
        View view = new View(activity);
        view.setBackgroundColor(0xFF1565C0);
        splash = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        splash.setOwnerActivity(activity);
        splash.setContentView(view);
        splash.setCancelable(false);
        splash.show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSplashScreen(false);
            }
        }, 3000);
    }

    public static void removeSplashScreen(boolean forceHideImmediately) {
        if (splash != null) {
            splash.dismiss();
        }
    }
}
