/* Stand-in for the AgentWeb library's WebChromeClient: see AgentWeb.java. */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
