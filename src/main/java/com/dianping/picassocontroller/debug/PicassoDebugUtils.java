/*
 * In debug mode, pushes live-reloaded layout content into a PicassoView. It reads a file name and
 * its content from liveInfo. If the file is the input's .js or .jsData, or the input is the
 * playground, it replaces the input's layout string, recomputes the input asynchronously and sets
 * the result on the view. For the playground, input.name temporarily becomes the file's base name
 * and is restored when the computation succeeds or fails.
 */
package com.dianping.picassocontroller.debug;

import android.content.Context;

import com.dianping.picasso.PicassoInput;
import com.dianping.picasso.PicassoManager;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.rx.PicassoSubscriber;

import org.json.JSONObject;

public class PicassoDebugUtils {
    public static void applyDebugContent(final PicassoView view, final JSONObject liveInfo, final PicassoInput input) {
        if (!PicassoManager.isDebugMode()) {
            return;
        }
        // A missing input, file name or content makes the whole call a silent no-op.
        if (liveInfo == null || input == null) return;
        final String layoutFileName = liveInfo.optString("layoutFileName", null);
        if (layoutFileName == null) return;
        final String layoutFileContent = liveInfo.optString("content", null);
        if (layoutFileContent == null) return;
        final Context context = view.getContext();
        // The playground accepts any file name, not just one matching its own name.
        final boolean isPlayground = "picasso_playground".equals(input.name);
        if (layoutFileName.equals(input.name + ".js") ||
                layoutFileName.equals(input.name + ".jsData") ||
                isPlayground) {
            input.layoutString = layoutFileContent;
            if (isPlayground) {
                // picasso中容器布局的命名
                final int dotIndex = layoutFileName.indexOf(".");
                // Cuts at the first dot, so "home.js" becomes "home" and "a.b.js" becomes "a"; a
                // name with no dot is kept whole.
                input.name = dotIndex >= 0 ? layoutFileName.substring(0, dotIndex) : layoutFileName;
            }
            // Until onNext or onError runs, input.name holds the file's base name rather than the
            // playground name.
            input.computePicassoInput(context).subscribe(new PicassoSubscriber() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (PicassoManager.isDebugMode()) {
                        // Sends the computation error to the live-load client while still in debug
                        // mode.
                        LiveLoadOldClient.getInstance().sendMessage(e.toString(), 0);
                    }
                    if (isPlayground) {
                        input.name = "picasso_playground";
                    }
                }

                @Override
                public void onNext(Object o) {
                    // The computation is expected to emit the recomputed PicassoInput.
                    applyPicassoInput((PicassoInput) o);
                }

                public void applyPicassoInput(PicassoInput picassoInput) {
                    view.setPicassoInput(picassoInput);
                    PicassoManager.isDebugMode();
                    if (isPlayground) {
                        input.name = "picasso_playground";
                    }
                }
            });
        }
    }
}
