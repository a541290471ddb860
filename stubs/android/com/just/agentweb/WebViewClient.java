/* Stand-in for the AgentWeb library's WebViewClient: see AgentWeb.java. */
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
