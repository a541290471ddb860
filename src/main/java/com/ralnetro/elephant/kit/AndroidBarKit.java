/*
 * Makes an activity's status bar translucent by adding the window flag, so content can draw
 * beneath it.
 */
package com.ralnetro.elephant.kit;

import android.app.Activity;
import android.view.WindowManager;

public class AndroidBarKit {

    /**
     * 状态栏透明
     */
    public static void setTranslucent(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
