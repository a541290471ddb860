/*
 * Shows Toast messages requested by page script; showInfo and showWaring show the same short
 * toast, and exit only returns true.
 */
package com.ralnetro.elephant.jsobject;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/*
 * @Des Toast 提示
 * */
public class AppShowKit {

    private Context context;

    public AppShowKit(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public boolean showInfo(String msg) {
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
        return true;
    }

    @JavascriptInterface
    public boolean showWaring(String msg) {
        // Behaves exactly like showInfo, with no separate look for warnings.
        Toast.makeText(this.context, msg, Toast.LENGTH_SHORT).show();
        return true;
    }

    @JavascriptInterface
    public boolean exit() {
        return true;
    }
}
