/*
 * Draws a 50dp floating icon that can be dragged and tapped to bring the app back to the front. On
 * tap, it looks for a running task whose top activity belongs to this app and moves that task
 * forward. If no such task is found, it launches the splash action in a new task. Any failure
 * during the tap is reported to CodeLogService instead of being thrown.
 */
package com.sankuai.saas.foundation.mrn.floating;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.floating.base.BaseFloatingView;
import com.sankuai.saas.common.util.ui.UIUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.List;

public class BackgroundFloating extends BaseFloatingView {
  public BackgroundFloating(Context context) {
    super(context);
  }

  public BackgroundFloating(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public BackgroundFloating(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void init() {
    // The base setup runs first, then this subclass sets edge snapping, position and content.
    super.init();
    setToEdge(true);
    // Places the view at the bottom right, passing offsets of 0 and 100dp to the base view.
    setGravity(Gravity.BOTTOM | Gravity.RIGHT, 0, UIUtils.dpToPx(100.0F));
    View floatingIcon = new View(getContext());
    floatingIcon.setBackground(getContext().getResources().getDrawable(R.drawable.saas_ic_background_floating));
    floatingIcon.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dpToPx(50.0F), UIUtils.dpToPx(50.0F)));
    addView(floatingIcon);
    // Sends touches on the icon to this view's own touch handling, so the icon can be dragged as
    // well as clicked.
    floatingIcon.setOnTouchListener(this);

    floatingIcon.setOnClickListener(v -> {
      try {
        ActivityManager activityManager = (ActivityManager) getContext()
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
            .getRunningTasks(Integer.MAX_VALUE);
        boolean isApp = false;
        // The first task whose top activity is in this app's package is moved to the front, and
        // the loop stops there.
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfos) {
          if (runningTaskInfo.topActivity != null && SaContext.getContext().getPackageName()
              .equals(runningTaskInfo.topActivity.getPackageName())) {
            isApp = true;
            activityManager.moveTaskToFront(runningTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
            break;
          }
        }
        // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is needed to launch the
        // splash screen.
        if (!isApp) {
          Intent launchIntent = new Intent("com.sankuai.saas.action.SPLASH");
          launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
          launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          SaContext.getContext().startActivity(launchIntent);
        }
      } catch (Throwable e) {
        BundlePlatform.getService(CodeLogService.class)
            .obtainMessage()
            .setScene("floating")
            .setModule("background_floating")
            .setEvent("fail")
            .setLevel(2)
            .setType(1)
            .setThrowable(e)
            .report();
      }
    });
  }

  @Override
  public int getCustomSize() {
    return 0;
  }
}
