/*
 * Shows one web page in an AgentWeb-managed view under a header with a title, a back button and a
 * close button, loading the URL from the launching intent's "urlBundle" extra. The page title
 * feeds the header, and back navigation walks the web view history until the current page equals
 * WEB_URL, then finishes the activity. WEB_URL is shared by onCreate, the page-finished callback
 * and goBack, and the callback replaces it once. A stack of visited http URLs, with peek and
 * pop-two helpers, is kept beside this.
 */
package com.ralnetro.elephant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.ralnetro.elephant.jsobject.AndroidKit;
import com.ralnetro.elephant.kit.AndroidBarKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class AgentWebActivity extends Activity {
    private AgentWeb mAgentWeb = null;
    /**
     * Default start URL; onCreate overwrites it with the intent's url before loading, and goBack
     * compares the current page against it.
     */
    private String WEB_URL = "http://app.shopapp.example?ver=2.0";

    /**
     * When set, recordUrl skips pushing one URL equal to it and then clears it.
     */
    private String mUrlBeforeRedirect;
    private String mShowingUrl;
    private TextView tv_title, backButton;
    private ImageView closeButton;

    /**
     * Guards the one-time replacement of WEB_URL in onPageFinished and turns false once that has
     * happened.
     */
    private boolean first = true;

    private ArrayList<String> loadHistoryUrls = new ArrayList<>();
    /**
     * 用来缓存已打开url的Stack
     */
    private final Stack<String> mUrls = new Stack<>();
    /**
     * 临时缓存打开过的url
     */
    private List<String> mTempUrls = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBarKit.setTranslucent(this);
        setContentView(R.layout.agentweb_main);
        tv_title = findViewById(R.id.tv_title);
        closeButton = findViewById(R.id.iv_close);
        backButton = findViewById(R.id.tv_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backHome();
            }
        });

        // getBundleExtra returns null when the extra is absent, so a launch without "urlBundle"
        // throws here; the value must be in place before go(WEB_URL) below reads it.
        WEB_URL = this.getIntent().getBundleExtra("urlBundle").getString("url");

        View rootView = findViewById(R.id.fl_root);

        // Fills fl_root with the web view and the default progress indicator; go() starts loading
        // WEB_URL as it stands at this point.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((FrameLayout) rootView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        AgentWebActivity.this.setCustomTitle(title);
                    }
                })
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The first finished page that already has history behind it becomes the
                        // new WEB_URL, so goBack finishes the activity on that page instead of
                        // stepping back past it.
                        if (first && view.canGoBack()) {
                            WEB_URL = url;
                            first = !first;
                        }
                    }
                })
                .createAgentWeb()
                .ready()
                .go(WEB_URL);
        // These settings are applied after go() has already been called.
        mAgentWeb.getAgentWebSettings().getWebSettings().setDomStorageEnabled(true);
        mAgentWeb.getAgentWebSettings().getWebSettings().setAllowUniversalAccessFromFileURLs(true);
        mAgentWeb.getAgentWebSettings().getWebSettings().setDatabaseEnabled(true);

        // Page scripts reach AndroidKit under the global name "AndroidKit".
        mAgentWeb.getWebCreator().getWebView().addJavascriptInterface(new AndroidKit(this), AndroidKit.class.getSimpleName());
    }

    public void goBack() {
        // The history list is only read for logging.
        WebBackForwardList webBackForwardList = mAgentWeb.getWebCreator().getWebView().copyBackForwardList();
        System.out.println("当前webBackForwardList getCurrentIndex：" + webBackForwardList.getCurrentIndex());
        System.out.println("当前webBackForwardList Length：" + webBackForwardList.getSize());

        // Steps back only while history exists and the current page is not WEB_URL; on the root
        // page, or with no history, the activity finishes.
        if (mAgentWeb.getWebCreator().getWebView().canGoBack() && !mAgentWeb.getWebCreator().getWebView().getUrl().equals(WEB_URL)) {
            mAgentWeb.back();
        }
        else finish();
    }


    public void backHome() {
        finish();
    }

    private void setCustomTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // Titles longer than 12 characters keep their first 12 plus "...", so a 20-character
            // title shows as 15 characters; empty or null titles leave the previous text.
            String str = title.length() > 12 ? title.substring(0, 12) + "..." : title;
            tv_title.setText(str);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same rule as the on-screen back button, and returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();

    }

    @Override
    protected void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    /**
     * 记录已经打开的url
     *
     * @param url
     */
    private void recordUrl(String url) {
        // mShowingUrl is updated even when the URL is not pushed.
        mShowingUrl = url;

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A URL equal to the top of the stack, ignoring case, is not pushed twice in a row.
        if (url.equalsIgnoreCase(getLastPageUrl())) {
            return;
        }
        // 如果不是以"http"或"https"开头，则直接返回
        if (!url.startsWith("http") && !url.startsWith("https")) {
            return;
        }
        // 如果当前url与重定向前的url相同，则直接返回
        if (!TextUtils.isEmpty(mUrlBeforeRedirect)
                && mUrlBeforeRedirect.equals(url)) {
            mUrlBeforeRedirect = null;
            return;
        }

        mUrls.push(url);
    }

    /**
     * 获取上一页的url
     */
    private synchronized String getLastPageUrl() {
        // Returns the top of mUrls without removing it, or null when the stack is empty.
        String result = null;
        int size = mUrls.size();
        if (size > 0) {
            result = mUrls.peek();
        }

        return result;
    }

    /**
     * 获取前前页的url
     *
     * @return
     */
    public String popLastPageUrl() {
        String result = null;
        int size = mUrls.size();
        // With fewer than two entries nothing is removed; otherwise the current page is dropped
        // and the one under it popped and returned, so [a, b, c] yields b and leaves [a].
        if (size < 2) {
            return result;
        }
        mUrls.pop(); // 弹出最后一个页面url
        return mUrls.pop();
    }
}
