/*
 * Measures the deepest leaf of an Activity's view tree one second after the call, and shows the
 * result as a toast when asked to. The decor view is walked in an MTModernAsyncTask's
 * doInBackground and the result is reported in onPostExecute. The static maxDepth is shared by
 * both: it is reset to 0 before each walk and read afterwards. A depth above 19 also shows a long
 * toast and throws IllegalStateException.
 */
package com.sankuai.android.spawn.utils;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.content.MTModernAsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 检测Activity的view深度，按需toast提示，深度超过19时抛出异常
 */
public class ViewDepthUtils {

    private static int maxDepth = -1;


    public static void checkViewDepth(final Activity activity, final boolean showToast) {
        // A Handler built without a Looper binds to the calling thread's looper, so this method
        // must be called on a thread that has one.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (activity != null && !activity.isFinishing()) {
                    new MTModernAsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            maxDepth = 0;
                            // The decor view itself counts as depth 1.
                            measureDepth(activity.getWindow().getDecorView(), 1);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            if (showToast && (activity != null && !activity.isFinishing()))
                                Toast.makeText(activity.getApplicationContext(), activity.getClass().getSimpleName() + " view深度 " + maxDepth, Toast.LENGTH_SHORT).show();
                            // The comparison is strict, so a depth of 19 passes and 20 throws.
                            if (maxDepth > 19) {
                                Toast.makeText(activity.getApplicationContext(), activity.getClass().getSimpleName() + " view深度 " + maxDepth + "，可能引起StackOverFlowException，【请重构！！】", Toast.LENGTH_LONG).show();
                                throw new IllegalStateException("View深度>19，请重构");
                            }
                        }
                    }.execute();
                }
            }
        }, 1000);
    }

    /**
     * Depth is recorded only at leaves, meaning views that are not ViewGroups, so a ViewGroup with
     * no children never updates maxDepth. Example: DecorView → LinearLayout → TextView records 3.
     */
    private static void measureDepth(View rootView, int depth) {
        if (rootView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
                measureDepth(((ViewGroup) rootView).getChildAt(i), depth + 1);
            }
        } else {
            maxDepth = Math.max(maxDepth, depth);
        }
    }

}
