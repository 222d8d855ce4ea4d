/*
 * Keeps one app-wide floating icon that is shown when the app goes to the background and hidden
 * when it returns. Both actions check the key_background_floating_enable config flag, which
 * defaults to false. Nothing shows or hides until init has registered the lifecycle callback and
 * created the view.
 */
package com.sankuai.saas.foundation.mrn.floating;

import android.app.Application;
import android.content.Context;

import androidx.annotation.MainThread;

import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.floating.base.BaseFloatingView;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

public class BackgroundFloatingManager {

  private final Context context;
  private BaseFloatingView mFloatingView;

  public static final String KEY_BACKGROUND_FLOATING_ENABLE = "key_background_floating_enable";
  private static BackgroundFloatingManager instance;

  private BackgroundFloatingManager(Context context) {
    // The application context is kept because this object lives in a static field and would
    // otherwise keep an activity alive.
    this.context = context.getApplicationContext();
  }

  /**
   * The method is not synchronized and expects main-thread calls. The first caller's context is
   * used, and later arguments are ignored.
   */
  @MainThread
  public static BackgroundFloatingManager getInstance(Context context) {
    if (instance == null) {
      instance = new BackgroundFloatingManager(context);
    }
    return instance;
  }

  private void hide() {
    // The flag is read on every switch, so changing it takes effect at the next foreground or
    // background change.
    boolean enable = BundlePlatform.getService(WeaklyConfigService.class)
        .getBoolean(KEY_BACKGROUND_FLOATING_ENABLE, false);
    if (mFloatingView != null && enable) {
      mFloatingView.hide();
    }
  }

  private void show() {
    boolean enable = BundlePlatform.getService(WeaklyConfigService.class)
        .getBoolean(KEY_BACKGROUND_FLOATING_ENABLE, false);
    if (mFloatingView != null && enable) {
      mFloatingView.show();
    }
  }


  public void init() {
    // Assumes the shared context is the Application, since the cast is needed to register the
    // lifecycle callbacks.
    Application application = (Application) SaContext.getContext();
    application.registerActivityLifecycleCallbacks(new ActivitySwitchCallbacks() {
      @Override
      public void onForeground() {
        hide();
      }

      @Override
      public void onBackground() {
        show();
      }
    });

    // The view is created after the callback is registered. A switch that arrives before this line
    // finds a null view and does nothing.
    mFloatingView = new BackgroundFloating(context);
  }


}
