/*
 * Holds a CordovaWebView with its launch URL and derives a domain from that URL once, at
 * construction. The web view and preferences getters read through the live CordovaWebView on each
 * call.
 */
package com.ralnetro.elephant.model;

import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;

public class ModelAppView{
    private CordovaWebView appView;
    private CordovaPreferences cordovaPreferences;
    private String lanchUrl;
    private SystemWebView webView;
    private String domain;
    public ModelAppView(CordovaWebView cordovaWebView, String lanchUrl) {
        this.appView = cordovaWebView;
        this.lanchUrl = lanchUrl;
        setDomain();
    }

    private void setDomain(){
        // A null or empty launch URL leaves domain null.
        if(lanchUrl==null || lanchUrl.isEmpty())return;
        domain = lanchUrl;
        // Cuts at the first '?', so "index.html?a=1&b=2" gives "index.html".
        if(lanchUrl.contains("?"))domain = lanchUrl.substring(0,lanchUrl.indexOf("?"));
    }

    public CordovaWebView getAppView() {
        return appView;
    }

    public SystemWebView getWebView() {
        // Throws ClassCastException if the engine's view is not a SystemWebView.
        return (SystemWebView) appView.getEngine().getView();
    }

    public String getLanchUrl() {
        return lanchUrl;
    }

    public CordovaPreferences getCordovaPreferences() {
        return appView.getPreferences();
    }

    public String getDomain() {
        return domain;
    }
}
