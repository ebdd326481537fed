/*
 * Wraps a Dialog that has no title and cannot be canceled, and holds only a ProgressBar on a
 * transparent background. The dialog is built on the activity that BasePage reports as current
 * when the constructor runs, so it belongs to that activity. show and dismiss act on that one
 * dialog.
 */
package com.drateno.sdk.yoping.detail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.drateno.sdk.yoping.profile.BasePage;

/**
 * A spinner over the current activity while a request runs. The player cannot cancel it; the
 * request's callback dismisses it.
 */
public class LoadingDialog {
    private Dialog dialog;

    public LoadingDialog() {
        Activity activity = BasePage.getCurrentActivity();
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(activity));
        // The transparent background hides the dialog frame, so only the spinner shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The check makes dismiss harmless when it is called twice or before show.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
