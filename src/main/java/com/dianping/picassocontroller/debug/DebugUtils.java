/*
 * Shows an error dialog for a hosted module in debuggable builds only. It is skipped when the
 * controller is null or the context is not a running Activity.
 */
package com.dianping.picassocontroller.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.dianping.picasso.PicassoManager;
import com.dianping.picassocontroller.vc.PCSHostWrapper;

public class DebugUtils {
    public static void showError(final PCSHostWrapper controller, final String message) {
        if(controller == null) {
            return;
        }
        if(!PicassoManager.isDebuggable()) {
            return;
        }
        // An AlertDialog needs a live Activity window, and showing one on a finishing Activity can
        // fail.
        if(!(controller.getContext() instanceof Activity) || ((Activity) controller.getContext()).isFinishing()) {
            return;
        }
        // For the playground module the name is left out, so the title is just "Error:".
        new AlertDialog.Builder(controller.getContext(),
                android.R.style.Theme_Material_Light_Dialog_Alert).setTitle("Error:" +
                (TextUtils.equals(controller.moduleName, "__for_playground_only__") ? "" : controller.moduleName))
                .setMessage(message).setPositiveButton("确定", null).show();
    }
}
