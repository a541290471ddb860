/*
 * Drives both payment flows the way a page calls them through AndroidKit. The PayTask used here
 * always answers unpaid with an empty result, so the Alipay test expects the page to finish with
 * result code 2005 and that empty result. The WeChat test follows the started intent into
 * WXPayEntryActivity, feeds it a pay response by hand and checks that MainActivity routes the
 * backUrl on resume.
 */
package com.ralnetro.elephant;

import static com.ralnetro.elephant.TestSupport.LAUNCH_URL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralnetro.elephant.jsobject.AndroidKit;
import com.ralnetro.elephant.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Alipay and WeChat Pay, as a page calls them through AndroidKit. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @After
    public void tearDown() {
        TestSupport.stop();
    }

    @Test
    public void alipayEndsTheActivityWithTheUnpaidResult() {
        AgentWebActivity page = PagesTest.openAgentWeb("http://127.0.0.1:8080/pay.html").get();
        new AndroidKit(page).alipay("app_id=1&biz_content={}");
        assertTrue(page.isFinishing());
        assertEquals(2005, shadowOf(page).getResultCode());
        assertEquals("", shadowOf(page).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void wechatPayRoutesToTheBackUrlOnResponse() throws Exception {
        TestSupport.serve(1, "1.0.0", "1.0.0");
        // Built with buildActivity directly, which unlike TestSupport.launch leaves
        // MainActivity.WXPayBackurl as it was.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.awaitUrl(LAUNCH_URL);
        // The JSON carries every field WXPayEntryActivity reads with getString; leaving one out
        // would skip sendReq.
        new AndroidKit(main.get()).wechatPay("{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\","
                + "\"backUrl\":\"/order/paid\"}");
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), started.getComponent().getClassName());

        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, started).setup().get();
        assertTrue(entry.isFinishing());                 // no WeChat app: the request is refused

        // A launch without urlBundle takes the reply path and is expected to finish at once, since
        // its intent holds no reply.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().isFinishing());
        // A PayResp reports the pay command type, so onResp copies its extData into WXPayBackurl.
        PayResp resp = new PayResp();
        resp.extData = "/order/paid";
        entry.onResp(resp);
        assertEquals("/order/paid", MainActivity.WXPayBackurl);
        // On resume MainActivity routes the stored path through routerListening and empties
        // WXPayBackurl, so a later resume does not route it again.
        main.pause().resume();
        assertEquals("javascript:routerListening(\"/order/paid\")",
                shadowOf(TestSupport.webView()).getLastLoadedUrl());
        assertEquals("", MainActivity.WXPayBackurl);
    }
}
