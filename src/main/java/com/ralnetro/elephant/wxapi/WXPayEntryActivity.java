/*
 * Handles two different launches of the same activity. Started with a "urlBundle" extra, it reads
 * the order fields from the JSON in its "params" string, builds a WeChat PayReq carrying the
 * page's backUrl as extData, sends it through an API object created with that appid, and finishes.
 * Started without the bundle, it lets the SDK read the intent and deliver the reply to onResp,
 * which stores a pay response's extData in MainActivity.WXPayBackurl; PayTest shows MainActivity
 * routing to it on resume.
 */
package com.ralnetro.elephant.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.ralnetro.elephant.MainActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * @Des 微信支付: AndroidKit.wechatPay 带 urlBundle 启动时发起支付; 微信带回结果时再次启动, 处理支付结果
 * */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private String TAG = "WXPayEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("urlBundle");
        if (bundle == null) {                                       //微信返回的支付结果
            api = WXAPIFactory.createWXAPI(this, null);
            // When the SDK finds nothing to handle in the intent no callback will come, so the
            // activity finishes here; otherwise onResp finishes it.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
            return;
        }
        try {
            JSONObject params = new JSONObject(bundle.getString("params"));
            PayReq req = new PayReq();
            req.appId = params.getString("appid");
            req.partnerId = params.getString("partnerid");
            req.prepayId = params.getString("prepayid");
            req.packageValue = params.getString("package");
            req.nonceStr = params.getString("noncestr");
            req.timeStamp = params.getString("timestamp");
            req.sign = params.getString("sign");
            // optString gives an empty string when backUrl is absent, whereas each getString above
            // throws JSONException and skips sendReq.
            req.extData = params.optString("backUrl");
            api = WXAPIFactory.createWXAPI(this, req.appId);
            Log.e(TAG, "sendReq:" + api.sendReq(req));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after sending and after a JSON error alike, so this launch never stays open.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "onResp errCode=" + resp.errCode);
        // Only pay responses carry the route; other response types just close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && ((PayResp) resp).extData != null) {
            MainActivity.WXPayBackurl = ((PayResp) resp).extData;
        }
        finish();
    }
}
