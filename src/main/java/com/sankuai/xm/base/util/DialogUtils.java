// The IM SDK base module's dialog helpers.
package com.sankuai.xm.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class DialogUtils {

    /** Sets a dialog up to be shown over the given page: a tap outside it closes it. */
    public static void prepareDialog(Dialog dialog, Context context) {
        dialog.setCanceledOnTouchOutside(true);
        if (context instanceof Activity) {
            dialog.setOwnerActivity((Activity) context);
        }
    }

    /** Makes the activity the dialog's owner, so that dismiss leaves it alone once the page is finishing. */
    public static void bindActivity(Dialog dialog, Activity activity) {
        dialog.setOwnerActivity(activity);
    }

    /** Closes the dialog if it shows and its page is still there. */
    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Activity owner = dialog.getOwnerActivity();
        if (owner == null || !owner.isFinishing()) {
            dialog.dismiss();
        }
    }
}
