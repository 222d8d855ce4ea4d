/*
 * Headless support Fragment that runs one runtime permission request and reports exactly one
 * result code through IPermissionRequest.requestPermission3. show adds it to a FragmentActivity
 * under a fixed tag, replacing any earlier one. onCreate resolves the AbstractPermission and has
 * the request handler start the system request with code 1001. onRequestPermissionsResult maps the
 * outcome to 2 (after dispatchGrant) or -10, while -8 covers an unknown permission and -17 an
 * Activity that is gone. resultReceived limits reporting to once, so onDestroy sends -17 only when
 * nothing was sent before.
 */
package com.meituan.android.privacy.interfaces.def.permission.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.IPermissionRequest;

/**
 * 权限弹框显示 Fragment
 */
public class PermissionResultSupportFrg extends Fragment {

  private static final String FRAGMENT_TAG = "permissionV4FraTag";

  private String businessId;
  private String permissionId;
  /**
   * Passed as the state with every result; it starts at 1 and becomes 0 only when timeoutHandler
   * receives a message.
   */
  private int pendingState = 1;
  /**
   * Set before the first report so the destroy caused by removeFragment does not report a second
   * time.
   */
  private boolean resultReceived = false;

  private PermissionGuard permissionGuard;
  private IPermissionRequest requestHandler;
  private AbstractPermission permission;
  private IPermissionCallback callback;
  private Handler timeoutHandler;

  /**
   * The callback and handler are plain fields rather than arguments. A fragment re-created by the
   * framework from saved state has them null, so isInvalid makes it do nothing. Adding without a
   * container gives a fragment with no view.
   */
  public static void show(FragmentActivity activity, String permId, IPermissionCallback callback, IPermissionRequest requestHandler) {
    final PermissionResultSupportFrg frg = new PermissionResultSupportFrg();
    final Bundle bd = new Bundle();
    bd.putString("permission_id", permId);
    frg.setArguments(bd);
    frg.callback = callback;
    frg.requestHandler = requestHandler;

    FragmentManager fm = activity.getSupportFragmentManager();
    FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
    Fragment oldFrg = fm.findFragmentByTag(FRAGMENT_TAG);
    if (oldFrg != null) {
      trans.remove(oldFrg);
    }
    trans.add(frg, FRAGMENT_TAG);
    trans.commitAllowingStateLoss();
  }

  @SuppressLint("HandlerLeak")
  private void requestPermissionsInternal() {
    if (permission == null) {
      finishWithResult(-8);
      return;
    }

    // Created in onCreate, so it is bound to the main thread's looper. Its pending messages are
    // cleared when a result arrives and again in onDestroy.
    timeoutHandler = new Handler() {
      @Override
      public void handleMessage(@NonNull Message msg) {
        pendingState = 0;
      }
    };

    requestHandler.requestFromSupportFragment(this, permission.getSystemPermissions(), 1001);
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (isInvalid()) {
      return;
    }

    Bundle arg = getArguments();
    if (arg != null) {
      permissionId = arg.getString("permission_id");
      businessId = arg.getString("business_id");
    }

    permissionGuard = PermissionGuard.Instance.INSTANCE;
    permission = permissionGuard.getPermission(permissionId);

    requestPermissionsInternal();
  }

  /**
   * Reports -17 with the current pendingState when the fragment is removed before any result was
   * sent.
   */
  @Override
  public void onDestroy() {
    // 因外部触发导致的Fragment销毁
    if (!resultReceived && callback != null && requestHandler != null) {
      requestHandler.requestPermission3(getActivity(), businessId, permissionId, callback, -17, pendingState);
    }

    if (timeoutHandler != null) {
      timeoutHandler.removeCallbacksAndMessages(null);
      timeoutHandler = null;
    }
    super.onDestroy();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (isInvalid()) {
      return;
    }

    // When the Activity is destroyed or finishing, the grant results are not evaluated and -17 is
    // reported instead.
    if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
      finishWithResult(-17);
      return;
    }

    if (timeoutHandler != null) {
      timeoutHandler.removeCallbacksAndMessages(null);
    }

    requestHandler.handleSupportFragmentResult(this, requestCode, permissions, grantResults);
    // 检测是否授权
    if (permission.onPermissionResult(getActivity(), permissions, grantResults, permissionGuard)) {
      // Grant listeners are notified before the requester receives 2.
      permissionGuard.dispatchGrant(permissionId, 2);
      finishWithResult(2);
    } else {
      finishWithResult(-10);
    }
  }

  /**
   * Marks the result first, reports it, then removes whatever fragment holds the tag, which leads
   * to onDestroy.
   */
  private void finishWithResult(int resultCode) {
    resultReceived = true;
    requestHandler.requestPermission3(getActivity(), businessId, permissionId, callback, resultCode, pendingState);

    removeFragment();
  }

  private boolean isInvalid() {
    return callback == null || requestHandler == null;
  }

  private void removeFragment() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      FragmentManager fm = activity.getSupportFragmentManager();
      Fragment oldFrg = fm.findFragmentByTag(FRAGMENT_TAG);
      if (oldFrg != null) {
        FragmentTransaction trans = fm.beginTransaction();
        trans.remove(oldFrg).commitAllowingStateLoss();
      }
    }
  }
}
