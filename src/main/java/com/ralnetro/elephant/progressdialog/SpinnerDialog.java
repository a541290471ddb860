/*
 * Shows and hides a small, centered, indeterminate ProgressBar in a dialog over an Activity.
 * spinnerStart and spinnerStop both do their work on the UI thread and share the single
 * spinnerDialog field. Because start stops any earlier spinner first, this object shows only one
 * at a time. dp2px converts dp values to pixels for this activity's screen.
 */
package com.ralnetro.elephant.progressdialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/*
 * @Des 加载框
 * */
public class SpinnerDialog {
    /**
     * Set and cleared only on the UI thread.
     */
    private ProgressDialog spinnerDialog=null;
    private Activity mActivity;

    public SpinnerDialog(Activity activity) {
        this.mActivity =activity;
    }

    public void spinnerStart() {
        final Activity that = mActivity;

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // runOnUiThread runs its action at once when already on the UI thread, so any
                // showing spinner is dismissed before the field is replaced.
                spinnerStop();

                spinnerDialog = new ProgressDialog(that);
                spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Set the spinner to null when cancelled
                    public void onCancel(DialogInterface dialog) {
                        spinnerDialog = null;
                    }
                });

                // A back press does not dismiss it; spinnerStop removes it.
                spinnerDialog.setCancelable(false);
                spinnerDialog.setIndeterminate(true);


                RelativeLayout centeredLayout = new RelativeLayout(that);
                centeredLayout.setGravity(Gravity.CENTER);
                centeredLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                ProgressBar progressBar = new ProgressBar(that);
                RelativeLayout.LayoutParams layoutParamsWrap = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsWrap.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                progressBar.setLayoutParams(layoutParamsWrap);

                centeredLayout.addView(progressBar);

                // Clearing the dim flag and using a transparent background leave only the bar
                // visible, with the page behind it not darkened.
                spinnerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                spinnerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                spinnerDialog.show();


                // Window attributes are changed after show(), and 150 is in pixels, since
                // WindowManager.LayoutParams sizes are pixel values.
                WindowManager.LayoutParams lp = spinnerDialog.getWindow().getAttributes();
                lp.alpha =0.8f;
                lp.height =150;
                lp.width = 150;
                lp.gravity = Gravity.CENTER;
                lp.dimAmount =0f;
                spinnerDialog.getWindow().setAttributes(lp);


                spinnerDialog.setContentView(centeredLayout);
            }
        });
    }



    public void spinnerStop() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (spinnerDialog != null && spinnerDialog.isShowing()) {
                    spinnerDialog.dismiss();
                    spinnerDialog = null;
                }
            }
        });
    }
    public int dp2px(float dpValue) {
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
