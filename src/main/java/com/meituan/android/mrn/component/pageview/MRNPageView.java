/*
 * Hosts a page Fragment inside this FrameLayout, using the view's own id as the container id and a
 * tag derived from it. Setting a page URL removes the previous fragment, creates a new one and
 * adds it; inside a ThemedReactContext the add is put off until window attach if the root
 * container does not yet contain this view. Appear and disappear commands show or hide the
 * fragment, and a hide is covered by a screenshot that is removed 200 ms after the fragment is
 * shown again. Layout requests post a re-measure that reports size changes to JS, and load results
 * are sent as events too; both happen only in a ThemedReactContext.
 */
package com.meituan.android.mrn.component.pageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.RootViewUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.meituan.android.mrn.component.bottomSheet.IRCTBottomContentView;
import com.meituan.android.mrn.component.utils.ViewGroupUtils;

public class MRNPageView extends FrameLayout implements IRCTBottomContentView, IMRNPageViewCallback {

  private static final String TAG = "MRNPageView";

  /**
   * Fragment currently hosted; createFragment replaces it, and every method checks it for null
   * before use.
   */
  private Fragment fragment;

  /**
   * Last URL accepted by setPageUrl; an equal URL is ignored so the fragment is not rebuilt.
   */
  private String pageUrl;

  /**
   * When true, measureRunnable does nothing, so no re-measure and no size event happen.
   */
  private boolean forceHeight = false;
  /**
   * When false, each touch-down tells React Native that a native gesture started, so the JS side
   * treats the gesture as handled natively.
   */
  private boolean motionEventBubbling = true;
  /**
   * Set when mountFragment could not find this view in the root container; the attach listener
   * then runs the mount again.
   */
  private boolean pendingMount = false;

  /**
   * Shows a bitmap of the fragment's view while the fragment is hidden; it starts GONE.
   */
  private ImageView snapshotView;

  /**
   * Cached after the first lookup; while it is null, the null check makes each call look it up
   * again.
   */
  private FragmentManager fragmentManager = null;

  /**
   * Last size sent to JS; starting at -1 means the first measured size always differs and is
   * reported.
   */
  private int lastHeight = -1;
  private int lastWidth = -1;

  public MRNPageView(@NonNull ThemedReactContext context) {
    super(context);
    initViews(context);
  }

  public MRNPageView(@NonNull Context context) {
    super(context);
    initViews(context);
  }

  public MRNPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public MRNPageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  /**
   * The view's own id is the container id, so the fragment's view is placed inside this
   * FrameLayout.
   */
  private int getContainerId() {
    return getId();
  }

  /**
   * The tag is unique per container id; for example, id 42 gives "mrn_page_fragment_42".
   */
  private String getFragmentTag() {
    return "mrn_page_fragment_" + getContainerId();
  }

  private boolean isThemedContext() {
    return getContext() instanceof ThemedReactContext;
  }

  private FragmentManager getFragmentManager() {
    if (fragmentManager == null) {
      long startTime = System.currentTimeMillis();
      fragmentManager = ViewGroupUtils.getFragmentManager(MRNPageView.this);
      Log.d(TAG, "ViewGroupUtils.getFragmentManager costTime:" + (System.currentTimeMillis() - startTime) + "ms");
    }
    return fragmentManager;
  }

  /**
   * Replaces the field with a fragment built for the URL and passes this view as the status
   * callback so onStatusChanged gets load results; the fragment is not added to any manager here.
   */
  public Fragment createFragment(String pageUrl) {
    fragment = MRNPageViewUtils.createFragment(getContext(), pageUrl, MRNPageView.this);
    return fragment;
  }

  /**
   * Registers the listener that completes deferred mounts and adds the ImageView used as the
   * snapshot, hidden until needed.
   */
  private void initViews(Context context) {
    addOnAttachStateChangeListener(attachStateListener);

    snapshotView = new ImageView(getContext());
    addView(snapshotView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    snapshotView.setVisibility(View.GONE);
  }

  public void onAppear() {
    showFragment();
  }

  public void onDisappear() {
    detachFragment();
  }

  /**
   * Only a resumed fragment is hidden. Before the hide, a bitmap of its view is shown in
   * snapshotView so the area keeps showing the last content, and any failure while capturing is
   * swallowed so the hide still happens.
   */
  private void detachFragment() {
    if (fragment == null) {
      return;
    }
    FragmentManager fragmentManager = getFragmentManager();
    if (fragmentManager == null) {
      return;
    }
    if (fragment.isResumed()) {
      // 隐藏前截图，用截图盖住容器
      try {
        final Bitmap bitmap = takeScreenShot();
        if (bitmap != null) {
          snapshotView.setImageBitmap(bitmap);
          snapshotView.setVisibility(View.VISIBLE);
        }
      } catch (Throwable ignore) {
      }
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.hide(fragment);
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * Outside a ThemedReactContext the fragment is added at once. Inside one it is added only if the
   * root container already holds a view with this id; otherwise pendingMount defers the add to
   * window attach.
   */
  private void mountFragment() {
    if (fragment == null) {
      return;
    }
    FragmentManager fragmentManager = getFragmentManager();
    if (fragmentManager == null) {
      Log.e(TAG, "mountFragment but fragment manager is null!");
      return;
    }
    // ThemedReactContext 下需等容器中能找到本 View 后再挂载，否则等 attach 时再挂载
    if (isThemedContext()) {
      FrameLayout catalystContainer = ViewGroupUtils.findRootContainer(MRNPageView.this);
      if (catalystContainer != null) {
        if (catalystContainer.findViewById(getContainerId()) != null) {
          try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(getContainerId(), fragment, getFragmentTag());
            transaction.commitAllowingStateLoss();
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          pendingMount = true;
        }
      } else {
        pendingMount = true;
      }
    } else {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(getContainerId(), fragment, getFragmentTag());
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * Acts only on a hidden fragment. Any pending snapshot hide is cancelled first, so repeated
   * appears restart the 200 ms delay instead of stacking callbacks.
   */
  private void showFragment() {
    if (fragment == null) {
      return;
    }
    FragmentManager fragmentManager = getFragmentManager();
    if (fragmentManager == null) {
      return;
    }
    if (fragment.isHidden()) {
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.show(fragment);
      transaction.commitAllowingStateLoss();
      // 显示后延迟隐藏截图
      removeCallbacks(hideSnapshotRunnable);
      postDelayed(hideSnapshotRunnable, 200);
    }
  }

  /**
   * Removes only a fragment that is already added; the field keeps its reference until
   * createFragment replaces it.
   */
  private void unmountFragment() {
    if (fragment != null && fragment.isAdded()) {
      FragmentManager fragmentManager = getFragmentManager();
      if (fragmentManager == null) {
        return;
      }

      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.remove(fragment);
      transaction.commitAllowingStateLoss();
    }
  }

  /**
   * Events go to JS only with a ThemedReactContext. Load failure sends errorCode and errorMsg,
   * load success sends no payload, and other statuses are only logged.
   */
  @Override
  public void onStatusChanged(MRNPageViewStatus status, int errorCode, String errorMsg) {
    if (!isThemedContext()) {
      return;
    }
    FLog.i("[MRNPageView@onStatusChanged]", "MRNPageViewStatus " + status);
    if (status == MRNPageViewStatus.STATUS_LOAD_FAIL) {
      WritableMap event = Arguments.createMap();
      event.putInt("errorCode", errorCode);
      event.putString("errorMsg", errorMsg);
      ((ThemedReactContext) getContext()).getNativeModule(UIManagerModule.class)
          .getEventDispatcher()
          .dispatchEvent(MRNPageViewEvent.create(getId(), "onLoadingFail", event));
    } else if (status == MRNPageViewStatus.STATUS_LOAD_SUCCESS) {
      ((ThemedReactContext) getContext()).getNativeModule(UIManagerModule.class)
          .getEventDispatcher()
          .dispatchEvent(MRNPageViewEvent.create(getId(), "onLoadingSuccess", null));
    }
  }

  /**
   * 截屏
   */
  private Bitmap takeScreenShot() {
    // Copies the field locally so the null check and the later use see the same fragment.
    Fragment fragment = this.fragment;
    if (fragment == null) {
      return null;
    }
    View view = fragment.getView();
    if (view == null) {
      return null;
    }
    // The bitmap uses the full view width but only the visible height on screen, clamped to the
    // cache height; for example, a view 1000 px tall with 600 px visible gives a 600 px tall
    // bitmap.
    int width = view.getWidth();
    Rect rect = new Rect();
    view.getGlobalVisibleRect(rect);
    int height = rect.height();
    // 截图
    view.setDrawingCacheEnabled(true);
    view.buildDrawingCache();
    try {
      Bitmap drawingCache = view.getDrawingCache();
      if (drawingCache == null) {
        return null;
      }
      return Bitmap.createBitmap(drawingCache, 0, 0, width, Math.min(height, drawingCache.getHeight()), null, false);
    } catch (Throwable ignore) {
      FLog.v(TAG, "takeScreenShot", ignore);
    } finally {
      view.setDrawingCacheEnabled(false);
    }
    return null;
  }

  /**
   * 通知RN层 高度发生变化
   */
  private void notifyHeightChanged(int height, int width) {
    // Sizes arrive in pixels and are converted to DIPs for JS; for example, 300 px at density 2 is
    // reported as 150. Failures are logged and swallowed.
    try {
      if (isThemedContext()) {
        WritableMap event = Arguments.createMap();
        event.putDouble("height", PixelUtil.toDIPFromPixel(height));
        event.putDouble("width", PixelUtil.toDIPFromPixel(width));
        ((ThemedReactContext) getContext()).getNativeModule(UIManagerModule.class)
            .getEventDispatcher()
            .dispatchEvent(MRNPageViewEvent.create(getId(), "onChangeHeight", event));
      }
    } catch (Exception e) {
      FLog.v("[MRNPageView@notifyHeightChanged]", null, e);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Only ACTION_DOWN is reported, and only when a React root view is found above this view.
    if (!motionEventBubbling && ev.getAction() == MotionEvent.ACTION_DOWN) {
      if (RootViewUtil.getRootView(this) != null) {
        NativeGestureUtil.notifyNativeGestureStarted(this, ev);
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Like requestLayout, this posts one measure pass; removing the pending callback first merges
   * several requests made before it runs into one.
   */
  @Override
  public void forceLayout() {
    super.forceLayout();
    if (getContext() != null) {
      removeCallbacks(measureRunnable);
      post(measureRunnable);
    }
  }

  public void setForceHeight(boolean b) {
    this.forceHeight = b;
  }

  /**
   * Removes the fragment and stops listening for attach, so a deferred mount will no longer run.
   */
  @Override
  public void onDestroy() {
    unmountFragment();
    removeOnAttachStateChangeListener(attachStateListener);
  }

  @Override
  public void requestLayout() {
    super.requestLayout();
    if (getContext() != null) {
      removeCallbacks(measureRunnable);
      post(measureRunnable);
    }
  }

  public void setMotionEventBubbling(boolean eventBubbling) {
    this.motionEventBubbling = eventBubbling;
  }

  /**
   * Empty or unchanged URLs are ignored. Otherwise the old fragment is removed before the new one
   * replaces the field, because unmountFragment acts on whatever the field holds.
   */
  public void setPageUrl(String pageUrl) {
    if (getContext() == null) {
      return;
    }
    if (TextUtils.isEmpty(pageUrl) || pageUrl.equals(this.pageUrl)) {
      return;
    }
    // 卸载旧的Fragment
    this.pageUrl = pageUrl;
    unmountFragment();
    // 创建新的Fragment
    createFragment(pageUrl);
    // 将新的Fragment加入容器
    mountFragment();
  }

  /**
   * Measures and lays out at the current bounds, then sends a size event only when the measured
   * width or height differs from the last one sent; for example, 1080x600 after 1080x400 reports
   * once, and later equal passes report nothing.
   */
  private final Runnable measureRunnable = new Runnable() {
    @Override
    public void run() {
      if (!forceHeight) {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
        int curHeight = getMeasuredHeight();
        int curWidth = getMeasuredWidth();
        if (curHeight != lastHeight || curWidth != lastWidth) {
          notifyHeightChanged(curHeight, curWidth);
          lastHeight = curHeight;
          lastWidth = curWidth;
        }
      }
    }
  };

  /**
   * Posted 200 ms after showFragment so the fresh fragment content can draw before the snapshot is
   * removed.
   */
  private final Runnable hideSnapshotRunnable = new Runnable() {
    @Override
    public void run() {
      if (snapshotView != null) {
        snapshotView.setVisibility(View.GONE);
      }
    }
  };

  /**
   * Runs a deferred mount once on attach and then clears the flag.
   */
  private final OnAttachStateChangeListener attachStateListener = new OnAttachStateChangeListener() {
    @Override
    public void onViewAttachedToWindow(View v) {
      if (pendingMount) {
        mountFragment();
        pendingMount = false;
      }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }
  };

  /**
   * Adds a newly created fragment through the caller's FragmentManager at once, without the cached
   * manager, the root-container check or an update to pageUrl.
   */
  public void mountPage(FragmentManager fm, String pageUrl) {
    createFragment(pageUrl);
    if (fragment != null) {
      FragmentTransaction transaction = fm.beginTransaction();
      transaction.add(getContainerId(), fragment, getFragmentTag());
      transaction.commitAllowingStateLoss();
    }
  }
}
