/*
 * Shows a confirm dialog whose OK and cancel labels are string resources looked up by name through
 * ResourceHelper.
 */
package com.drateno.sdk.yoping.detail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.share.android.resource.ResourceHelper;

public class DialogHelper {

    /**
     * Asks the player to confirm. okListener runs on OK; withCancel adds a cancel button that
     * only closes the dialog.
     */
    public static void showConfirm(Context context, String message,
            DialogInterface.OnClickListener okListener, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // okListener may be null; OK then only closes the dialog.
        builder.setPositiveButton(ResourceHelper.getStringId(context, "drateno_community_confirm_ok"), okListener);
        if (withCancel) {
            builder.setNegativeButton(ResourceHelper.getStringId(context, "drateno_community_confirm_cancel"), null);
        }
        // show builds and displays the dialog at once, so context has to be one that can host a
        // dialog window, such as an activity.
        builder.show();
    }
}
