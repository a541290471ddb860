/*
 * Runs the Cordova shell: on start a worker thread fetches a remote version document and posts a
 * code that makes the handler download a new APK, clear the web cache and reload, or just load the
 * launch page. On each resume another thread polls the same document and shows failUrl when it
 * reports serverStatus 0. The handler is bound to the main thread, so page loads happen there even
 * though the network work runs elsewhere. loadConfig fills the three config URLs from Cordova
 * preferences, and statics expose the activity, the web view model, the cache directory and server
 * version names. onActivityResult maps request and result codes into page loads, JavaScript router
 * calls and spinner changes.
 */
package com.ralnetro.elephant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.WebSettings;

import com.ralnetro.elephant.WebEngine.VSystemWebViewClient;
import com.ralnetro.elephant.download.DownloadListenerImpl;
import com.ralnetro.elephant.download.PRDownload;
import com.ralnetro.elephant.http.GetPostUtil;
import com.ralnetro.elephant.http.HttpHelper;
import com.ralnetro.elephant.http.HttpRequest;
import com.ralnetro.elephant.jsobject.AndroidKit;
import com.ralnetro.elephant.jsobject.AppShowKit;
import com.ralnetro.elephant.kit.AndroidBarKit;
import com.ralnetro.elephant.kit.AppKit;
import com.ralnetro.elephant.model.ModelAppView;
import com.ralnetro.elephant.progressdialog.SpinnerDialog;

import java.io.File;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.splashscreen.SplashScreen;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity {
    /**
     * Message codes posted to the handler; UPDATE_APP, UPDATE_CACHE and NORMAL come from
     * checkVersion, FAIL from the resume-time status check.
     */
    final public static int UPDATE_APP = 1;
    final public static int UPDATE_CACHE = 2;
    final public static int NORMAL = 3;
    final public static int FAIL = 4;
    final public static int DOWNLOAD_APP_FINISN = 1001;
    /**
     * Compared against request and result codes in onActivityResult.
     */
    final public static int ANDROIDKIT_BACKPAGE = 2001;
    final public static int ANDROIDKIT_REFLUSH = 2002;
    final public static int SPINNER_SHOW = 2003;
    final public static int SPINNER_CLOSE = 2004;
    final public static int ALIPAY_CALLBACK = 2005;
    final public static int WXPAY_URl = 2006;
    /**
     * Set to the app cache directory in onCreate; used as the APK download folder and as the web
     * view's database and app cache path.
     */
    public static String APP_CACAHE_DIRNAME = "";
    /**
     * A pending route; a non-empty value is handed to the page's routerListening on the next
     * resume and then cleared.
     */
    public static String WXPayBackurl = "";
    public static ModelAppView appViewModel;
    public static MainActivity mainActivity;
    public static String serverAppVersionName = "", serverWebVersionName = "", serverAppText = "";
    private PRDownload prDownload = new PRDownload();
    private String TAG = "MainActivity";
    private VSystemWebViewClient webViewClient;
    private String versionUrl, downloadUrl, failUrl;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * even for messages posted from worker threads.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_APP:
                    // Builds downloadUrl + "shopapp_" + version + ".apk", e.g. version 2.1.0 gives
                    // downloadUrl + "shopapp_2.1.0.apk", saved as shopapp.apk in the cache
                    // directory.
                    prDownload.showDownload(mainActivity, downloadUrl + "shopapp_"
                            + serverAppVersionName + ".apk", APP_CACAHE_DIRNAME, "shopapp.apk");
                    break;
                case UPDATE_CACHE:
                    appViewModel.getWebView().getCordovaWebView().clearCache();                 //清除上个资源文件的缓存
                    loadUrl(launchUrl);
                    break;
                case NORMAL:
                    loadUrl(launchUrl);
                    break;
                case FAIL:
                    String oldUrl = appViewModel.getAppView().getUrl();                          //监听离线时的网页
                    Log.e(TAG, "FAIL:" + oldUrl);
                    // Loads failUrl unless it is already showing; a null current URL also loads
                    // it.
                    if (!(oldUrl != null && oldUrl.equals(failUrl))) {
                        loadUrl(failUrl);
                    }
                    break;
                case DOWNLOAD_APP_FINISN:
                    // This path must match the file name given to showDownload under UPDATE_APP.
                    install(APP_CACAHE_DIRNAME + "/shopapp.apk");
                    break;
                case 6434:
                    HttpHelper.sendJsonPost(failUrl, "{type:1}");
                    break;
                case 6435:
                    GetPostUtil.sendPost(failUrl, "{type:2}");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBarKit.setTranslucent(this);
        // Set before the thread below starts, because checkVersion reads the context through
        // mainActivity.
        mainActivity = this;
        APP_CACAHE_DIRNAME = getApplicationContext().getCacheDir().getAbsolutePath();
        Log.e(TAG, APP_CACAHE_DIRNAME);
        // init() creates appView, which the lines below depend on.
        init();
        // Replaces Cordova's default client; its spinner dialog is later driven from
        // onActivityResult.
        webViewClient = new VSystemWebViewClient((SystemWebViewEngine) appView.getEngine(), new SpinnerDialog(this));
        getWebView().setWebViewClient(webViewClient);
        initJsObject();
        initWebsetCacheMode();
        appViewModel = new ModelAppView(appView, launchUrl);
        // Network I/O runs off the main thread; no page is loaded until checkVersion's code
        // reaches the handler.
        new Thread() {
            @Override
            public void run() {
                int msg = checkVersion();
                handler.sendEmptyMessage(msg);
            }
        }.start();
    }

    @Override
    protected void loadConfig() {
        super.loadConfig();
        versionUrl = preferences.getString("versionUrl", "");
        downloadUrl = preferences.getString("downloadUrl", "");
        failUrl = preferences.getString("failUrl", "");
    }

    private SystemWebView getWebView() {
        return (SystemWebView) appView.getEngine().getView();
    }

    public void goTo(String url) {
        // The word "home" maps to launchUrl; a null url throws here.
        if (url.equals("home")) {
            loadUrl(launchUrl);
        } else {
            loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume");
        new Thread() {
            @Override
            public void run() {
                // A new thread per resume; only an explicit serverStatus of 0 posts FAIL.
                if (!checkServerStatus()) {
                    handler.sendEmptyMessage(FAIL);
                }
            }
        }.start();
        if (!WXPayBackurl.equals("")) {
            loadUrl("javascript:routerListening(\"" + WXPayBackurl + "\")");
            // Cleared so the same route is not sent again on later resumes.
            WXPayBackurl = "";
        }
        super.onResume();
    }

    private void initWebsetCacheMode() {
        SystemWebView wv = (SystemWebView) appView.getEngine().getView();
        WebSettings websettings = wv.getSettings();
        websettings.setJavaScriptEnabled(true);//支持js
        websettings.setDomStorageEnabled(true);// 设置支持HTML5 Storage
        websettings.setAllowUniversalAccessFromFileURLs(true);// 设置允许跨域
        websettings.setDatabaseEnabled(true);// 设置允许数据库访问
        //支持js弹窗
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持通过js访问文件系统
        websettings.setAllowFileAccess(true);
        //支持缓存
        websettings.setAppCacheEnabled(true);
        // LOAD_DEFAULT serves cached content according to HTTP cache headers.
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // APP_CACAHE_DIRNAME must already be set, so this runs after onCreate assigns it.
        websettings.setDatabasePath(APP_CACAHE_DIRNAME);
        websettings.setAppCachePath(APP_CACAHE_DIRNAME);
    }

    /**
     * Returns false only when versionUrl answers JSON with serverStatus 0; JSON that cannot be
     * parsed counts as a running server.
     */
    private Boolean checkServerStatus() {
        try {


            String serverVersionText = HttpRequest.sendGet(versionUrl);
            Log.e(TAG, serverVersionText);
            JSONObject reObject = new JSONObject(serverVersionText);
            if (reObject.getInt("serverStatus") == 0) {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * A newer server androidVersion gives UPDATE_APP; otherwise a server webVersion newer than the
     * stored web_version gives UPDATE_CACHE, and anything else NORMAL.
     */
    private int checkVersion() {
        String appVersion = AppKit.getVersionName(mainActivity.getApplicationContext());
        int intAppVersion = versionNumber(appVersion);
        Log.e(TAG, "appVersion:" + intAppVersion);
        String serverVersionText = "";
        // If the request or parsing fails before these are replaced, the server app version stays
        // one below the local one and the web version at -1, so neither looks newer and the result
        // is NORMAL.
        int intServerAppVersion = intAppVersion - 1, intServerWebVersion = -1;
        try {
            serverVersionText = HttpRequest.sendGet(versionUrl);
            Log.e(TAG, serverVersionText);
            JSONObject reObject = new JSONObject(serverVersionText);
            if (reObject.getInt("serverStatus") == 0) {
                // -1 matches no handler case, and returning here skips the splash removal below,
                // so no page is loaded.
                return -1;
            }
            serverAppVersionName = reObject.getString("androidVersion");
            intServerAppVersion = versionNumber(serverAppVersionName);
            Log.e(TAG, "serverAppVersion:" + intServerAppVersion);
            serverWebVersionName = reObject.getString("webVersion");
            intServerWebVersion = versionNumber(serverWebVersionName);
            Log.e(TAG, "serverWebVersion:" + intServerWebVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for every outcome except serverStatus 0.
        SplashScreen.removeSplashScreen(false);
        int result;
        if (intServerAppVersion > intAppVersion) {
            // The release text is fetched before UPDATE_APP is returned, so serverAppText is
            // filled when the download dialog shows.
            serverAppText = HttpRequest.sendGet(downloadUrl + "shopapp_" + serverAppVersionName + ".android.log.txt");
            Log.e(TAG, "serverAppText:" + serverAppText);
            result = UPDATE_APP;
        } else {
            SharedPreferences settings = getSharedPreferences("phone", Context.MODE_PRIVATE);
            Log.e(TAG, "webVersion:" + settings.getString("web_version", ""));
            // With no stored value the web version counts as 1.0.0, i.e. 1000000.
            String webVersion = settings.getString("web_version", "1.0.0");
            int intWebVersion = versionNumber(webVersion);
            Log.e(TAG, "webVersion:" + intWebVersion);
            if (intServerWebVersion > intWebVersion) {
                result = UPDATE_CACHE;
            } else {
                result = NORMAL;
            }
        }
        return result;
    }

    // Orders versions part by part, so that 1.10.0 stands above 1.9.0 and below 2.0.0.
    private static int versionNumber(String version) {
        // Each part takes three decimal places: 1.9.0 becomes 1009000, 1.10.0 becomes 1010000 and
        // 2.0.0 becomes 2000000; a part of 1000 or more breaks this ordering, and a non-numeric
        // part throws NumberFormatException.
        int number = 0;
        for (String part : version.split("\\.")) {
            number = number * 1000 + Integer.parseInt(part);
        }
        return number;
    }

    public void initJsObject() {
        SystemWebView webview = (SystemWebView) appView.getEngine().getView();
        // setSafeBrowsingEnabled exists only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webview.getSettings().setSafeBrowsingEnabled(false);
        }
        webview.setDownloadListener(new DownloadListenerImpl(this));                     //下载监听
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {                //Js方法暴露
            webview.addJavascriptInterface(new AppShowKit(this), AppShowKit.class.getSimpleName());
        }
        // AndroidKit is added on every API level, while AppShowKit is added only from
        // JELLY_BEAN_MR1.
        webview.addJavascriptInterface(new AndroidKit(this), AndroidKit.class.getSimpleName());
        // 开启地理位置权限
        webview.getSettings().setGeolocationEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        if (resultCode == ANDROIDKIT_BACKPAGE || requestCode == ANDROIDKIT_BACKPAGE) {
            if (intent != null && intent.getStringExtra("backUrl") != null
                    && intent.getStringExtra("backUrl").length() > 0) {
                String backUrlText = intent.getStringExtra("backUrl");
                // An http address is loaded directly; any other text is passed to the page's
                // routerListening as a route.
                if(backUrlText.startsWith("http")){
                    loadUrl(backUrlText);
                }else{
                    loadUrl("javascript:routerListening(\"" + backUrlText + "\")");
                }
                intent.putExtra("backUrl", "");
            }
        }
        if (requestCode == WXPAY_URl) {
            loadUrl("javascript:routerListening(\"" + WXPayBackurl + "\")");
        }
        if (requestCode == ANDROIDKIT_REFLUSH) {
            // Clears the cache, reloads launchUrl and shows the spinner.
            handler.sendEmptyMessage(UPDATE_CACHE);
            webViewClient.getSpinnerDialog().spinnerStart();
        }
        if (requestCode == SPINNER_SHOW) {
            webViewClient.getSpinnerDialog().spinnerStart();
        }
        if (requestCode == SPINNER_CLOSE) {
            webViewClient.getSpinnerDialog().spinnerStop();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    private void install(String filePath) {
        try {
            // Makes the downloaded APK readable for the installer; a failure is only printed and
            // installation still proceeds.
            Process process = Runtime.getRuntime().exec("chmod 755 " + filePath);
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "开始执行安装: " + filePath);
        File file = new File(filePath);
        Intent mupdate = new Intent(Intent.ACTION_VIEW);
        mupdate.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 判断版本是否在7.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.w(TAG, "版本大于 N ，开始使用 fileProvider 进行安装");
            mupdate.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);      // 版本大于 N ，开始使用 android7.0新的安装方法
            // The authority must match a FileProvider declared for this app.
            Uri contentUri = FileProvider.getUriForFile(getApplicationContext()
                    , "com.mall.shxhome.fileprovider", file);
            mupdate.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            Log.w(TAG, "正常进行安装");
            mupdate.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(mupdate);
    }
}
