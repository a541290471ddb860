/*
 * Checks the page stack under Robolectric: pushPage starts AgentWebActivity for a result, backPage
 * ends it with a URL that MainActivity loads or routes, and both web activities handle titles,
 * back navigation and life-cycle calls. Tests that need MainActivity first serve a version file
 * through TestSupport, and tearDown stops that server after every test.
 */
package com.ralnetro.elephant;

import static com.ralnetro.elephant.TestSupport.LAUNCH_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralnetro.elephant.jsobject.AndroidKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** pushPage and backPage, AgentWebActivity and PopActivity. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private static final String PAGE = "http://127.0.0.1:8080/goods.html";

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    /**
     * Builds AgentWebActivity the way pushPage starts it, with the URL inside a "urlBundle"
     * bundle, and takes it through create, start and resume.
     */
    static ActivityController<AgentWebActivity> openAgentWeb(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intent intent = new Intent().putExtra("urlBundle", bundle);
        return Robolectric.buildActivity(AgentWebActivity.class, intent).setup();
    }

    /**
     * The page's WebView is expected as the first child of fl_root; the cast fails if the layout
     * puts anything else there.
     */
    static WebView pageOf(AgentWebActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(R.id.fl_root)).getChildAt(0);
    }

    @Test
    public void pushPageOpensAgentWebAndBackPageRoutesMainActivity() throws Exception {
        // Server status 1 with matching versions lets MainActivity go straight to LAUNCH_URL with
        // no update in the way.
        TestSupport.serve(1, "1.0.0", "1.0.0");
        MainActivity main = TestSupport.launch();
        TestSupport.awaitUrl(LAUNCH_URL);
        new AndroidKit(main).pushPage(PAGE);
        // pushPage must start the page for a result with request code 2001; the page later
        // finishes with the same code.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2001, request.requestCode);
        assertEquals(AgentWebActivity.class.getName(), request.intent.getComponent().getClassName());

        // Robolectric only records the started intent, so the test builds the page from it.
        AgentWebActivity page = Robolectric.buildActivity(AgentWebActivity.class, request.intent).setup().get();
        assertEquals(PAGE, shadowOf(pageOf(page)).getLastLoadedUrl());
        assertTrue(shadowOf(pageOf(page)).getJavascriptInterface("AndroidKit") instanceof AndroidKit);
        new AndroidKit(page).backPage("http://127.0.0.1:8080/orders.html");
        assertTrue(page.isFinishing());
        assertEquals(2001, shadowOf(page).getResultCode());
        // Delivers the page's result to MainActivity as the system would after the page finishes;
        // a full URL is loaded as given.
        shadowOf(main).receiveResult(request.intent, 2001, shadowOf(page).getResultIntent());
        assertEquals("http://127.0.0.1:8080/orders.html", shadowOf(TestSupport.webView()).getLastLoadedUrl());

        // A bare path is not loaded as a URL but passed to the page's routerListening function.
        shadowOf(main).receiveResult(request.intent, 2001, new Intent().putExtra("backUrl", "/orders"));
        assertEquals("javascript:routerListening(\"/orders\")", shadowOf(TestSupport.webView()).getLastLoadedUrl());
    }

    @Test
    public void agentWebShowsTitleAndGoesBack() {
        ActivityController<AgentWebActivity> controller = openAgentWeb(PAGE);
        AgentWebActivity activity = controller.get();
        WebView webView = pageOf(activity);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // A long title is shortened: "Spring sale for everyone" shows as "Spring sale ...", while
        // the short "Cart" stays whole.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Spring sale for everyone");
        assertEquals("Spring sale ...", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Cart");
        assertEquals("Cart", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        // The shadow WebView keeps no real history, so canGoBack is set by hand.
        shadowOf(webView).setCanGoBack(true);
        // A second page matters: the next test shows that on the first page back finishes the
        // activity even when canGoBack is true.
        webView.loadUrl("http://127.0.0.1:8080/goods/2.html");
        activity.findViewById(R.id.tv_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // Pausing and resuming the activity must be passed on to the WebView.
        controller.pause().resume();
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        assertTrue(shadowOf(webView).wasOnResumeCalled());

        shadowOf(webView).setCanGoBack(false);
        // With no history left, the hardware back key finishes the activity instead of going back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agentWebFinishesAtItsFirstPageOrOnClose() {
        AgentWebActivity first = openAgentWeb(PAGE).get();
        // Even with canGoBack true, back on the first loaded page calls goBack zero times and
        // finishes.
        shadowOf(pageOf(first)).setCanGoBack(true);
        first.findViewById(R.id.tv_back).performClick();
        assertEquals(0, shadowOf(pageOf(first)).getGoBackInvocations());
        assertTrue(first.isFinishing());

        AgentWebActivity closed = openAgentWeb(PAGE).get();
        // The close button finishes the page at once, whatever its history.
        closed.findViewById(R.id.iv_close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void popActivityShowsItsPageUnderTheToolbar() {
        // PopActivity needs no intent: it loads a fixed URL under a support action bar.
        PopActivity activity = Robolectric.buildActivity(PopActivity.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        WebView webView = activity.findViewById(R.id.tutorialView);
        assertEquals("https://baidu.com", shadowOf(webView).getLastLoadedUrl());

        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Help");
        assertEquals("Help", activity.getTitle().toString());

        shadowOf(webView).setCanGoBack(true);
        // The toolbar's home item goes back in the WebView when it can.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }
}
