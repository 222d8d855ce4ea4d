/*
 * Builds a bottom-anchored list dialog whose items come from a string-array resource, using the
 * context held by LifecycleService and the R.style.xm_sdk_dialog_DownToUpSlideDialog theme. The
 * dialog is returned without being shown.
 */
package com.sankuai.xm.video;

import android.app.Dialog;
import android.content.DialogInterface;
import androidx.annotation.ArrayRes;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;

import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.base.util.DialogUtils;

public class DialogUtil {

    public static Dialog createDialog(@ArrayRes int listRet, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LifecycleService.getInstance().getContext(),
                R.style.xm_sdk_dialog_DownToUpSlideDialog);

        // The same listener receives clicks for every item, with the item index as its second
        // argument.
        Dialog dialog = builder.setItems(listRet, listener).create();

        DialogUtils.prepareDialog(dialog, LifecycleService.getInstance().getContext());

        Window window = dialog.getWindow();
        // getWindow can return null, in which case the gravity step is skipped and the dialog
        // keeps its default position.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }

        return dialog;
    }
}
