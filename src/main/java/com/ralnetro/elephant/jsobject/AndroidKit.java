/*
 * Bridges script running in a WebView to the Activity that hosts it, with each
 * @JavascriptInterface method turning a script call into an Activity action. Navigation goes out
 * to AgentWebActivity through startActivityForResult and comes back through setResult followed by
 * finish. Refresh and loading calls send signals whose meaning is only the request code defined on
 * MainActivity. Versions are kept in the private "phone" preferences file. Payment calls either
 * set a result and close the activity or hand off to WXPayEntryActivity.
 */
package com.ralnetro.elephant.jsobject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.ralnetro.elephant.AgentWebActivity;
import com.ralnetro.elephant.MainActivity;
import com.ralnetro.elephant.kit.AppKit;
import com.ralnetro.elephant.wxapi.WXPayEntryActivity;

import java.util.Map;

public class AndroidKit {
    private String TAG = "AndroidKit";
    /**
     * Every action is taken on this activity, so the calls that finish it close whichever screen
     * hosts the bridge.
     */
    private Activity activity;

    public AndroidKit(Activity activity) {
        this.activity=activity;
    }

    /**
     * 打开内部页面, Intent 请求码 2001
     * */
    @JavascriptInterface
    public boolean pushPage(String url){
        System.out.println(url);
        Bundle bundle = new Bundle();
        bundle.putString("url",url);
        Intent intent = new Intent(activity, AgentWebActivity.class);
        // The url travels inside a Bundle stored under the extra "urlBundle" with the key "url";
        // wechatPay reuses the same extra name.
        intent.putExtra("urlBundle", bundle);
        activity.startActivityForResult(intent,MainActivity.ANDROIDKIT_BACKPAGE);
        return true;
    }
    /**
     * 返回页面,backUrl 表示要跳转到的内部页面的地址。
     * */
    @JavascriptInterface
    public boolean backPage(String backUrl){
        Intent intent = new Intent();
        intent.putExtra("backUrl",backUrl);
        // Pairs with pushPage: the result code equals the request code that pushPage used, and
        // "backUrl" rides along in the returned Intent.
        activity.setResult(MainActivity.ANDROIDKIT_BACKPAGE,intent);
        activity.finish();
        return true;
    }

    /**
     * 版本存入
     *
     * */
    @JavascriptInterface
    public boolean saveVersion(String version){
        SharedPreferences.Editor editor = activity. getSharedPreferences("phone", Context.MODE_PRIVATE).edit();
        editor.putString("web_version",version);
        editor.apply();
        return true;
    }

    /**
     * 通知刷新, 请求码 2002
     *
     * */
    @JavascriptInterface
    public  void reflush(){
       // The Intent names no component and carries no data, so the request code is the only
       // information passed.
       activity.startActivityForResult(new Intent(),MainActivity.ANDROIDKIT_REFLUSH);

    }
    /**
     * 获取已保存的 web 版本
     *
     * */
    @JavascriptInterface
    public String getWebVersion(){
        SharedPreferences settings = activity.getSharedPreferences("phone", Context.MODE_PRIVATE);
        // Returns an empty string until saveVersion has stored a value.
        return settings.getString("web_version","");
    }

    @JavascriptInterface
    public String getNativeVersion(){
        return AppKit.getVersionName(activity.getApplicationContext());
    }
    /**
     * 关闭loading
     *
     * */
    @JavascriptInterface
    public void loadingClose(){
       Log.e(TAG,"loadingClose");
       activity.startActivityForResult(new Intent(),MainActivity.SPINNER_CLOSE);
    }
    /**
     * 开启loading
     *
     * */
    @JavascriptInterface
    public void loadingShow(){
        Log.e(TAG,"loadingOpen");
        activity.startActivityForResult(new Intent(),MainActivity.SPINNER_SHOW);
    }

    @JavascriptInterface
    public boolean go(String page){
        // Returns true whether or not the activity is a MainActivity; goTo is called only when it
        // is.
        if(activity instanceof MainActivity){
           ((MainActivity) activity).goTo(page);
            return true;
        }
        return true;
    }

    /**
    * 支付宝支付, 支付结果通过 setResult(2005) 返回
    *
    * */
    @JavascriptInterface
    public void alipay(String orderInfo){
        PayTask alipay = new PayTask(activity);
        Map<String, String> result = alipay.payV2(orderInfo, true);
        // Only the getResult string of the wrapped payV2 map goes back, and the activity then
        // finishes whatever the payment outcome.
        PayResult payResult = new PayResult(result);
        Intent intent = new Intent();
        intent.putExtra("result",payResult.getResult());
        activity.setResult(MainActivity.ALIPAY_CALLBACK,intent);
        activity.finish();
    }

    /**
     * 微信支付
     * 提交到WXPayEntryActivity页面，处理支付信息
     * @param params 支付参数 json
     */
    @JavascriptInterface
    public void wechatPay(String params){
        Log.e(TAG,params);
        Bundle bundle = new Bundle();
        bundle.putString("params",params);
        Intent intent = new Intent(activity, WXPayEntryActivity.class);
        intent.putExtra("urlBundle",bundle);
        // Started without a request code, so no result comes back to this activity.
        activity.startActivity(intent);
    }
}
