/*
 * Wraps one Dialog holding a bare ProgressBar. ProgressBarShow and ProgressBarDismiss check
 * isShowing first, so a second show, or a dismiss after closing, does nothing.
 */
package com.fenvinix.row.calls.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal spinner shown while a request runs; the user can't dismiss it.
 */
public class CustomProgressBar {

    private final Dialog dialog;

    public CustomProgressBar(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        // A transparent window background leaves only the spinner visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void ProgressBarShow() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void ProgressBarDismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
