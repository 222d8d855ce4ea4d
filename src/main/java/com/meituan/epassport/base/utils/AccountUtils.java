/*
 * Static helpers for login screens: hiding, showing or toggling the soft keyboard, estimating
 * whether it is visible, checking connectivity, setting an EditText cursor drawable by reflection,
 * mapping a token response into a User, and reading login status from ParamsManager. They hold no
 * state, and each call fetches the system service it needs from the given context or view.
 */
package com.meituan.epassport.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.model.AccessToken;
import com.meituan.epassport.base.network.model.AccountInfo;
import com.meituan.epassport.base.network.model.TokenBaseModel;

import java.lang.reflect.Field;

public class AccountUtils {
    public static final int RESULT_UNKNOWN = -1;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_PENDING = 2;
    public static final int RESULT_NEED_VERIFY = 3;
    public static final int RESULT_NEED_BIND = 4;
    public static final int RESULT_LOCKED = 5;
    public static final int RESULT_CODE_16 = 16;
    public static final int RESULT_CODE_17 = 17;
    public static final int RESULT_CODE_18 = 18;

    /**
     * getActiveNetworkInfo returns null when no network is active, and isNetworkConnected treats
     * that as not connected.
     */
    private static NetworkInfo getActiveNetworkInfo4(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * 收起键盘
     */
    public static void hideKeyboard(Activity activity) {
        // peekDecorView returns null before the window has a decor view, in which case nothing is
        // hidden.
        View v = activity.getWindow().peekDecorView();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 清除文本框焦点并收起键盘
     */
    public static void clearFocusAndHideKeyboard(Context context, EditText editText) {
        // Focus is cleared first so the field no longer holds input, then the keyboard is hidden
        // using the field's own window token.
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View view) {
        // Returns quietly on a null view or a missing input method service.
        if (null == view) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 判断网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo4(context);
        return null != info && info.isConnected();
    }

    /**
     * 判断系统键盘是否显示
     */
    public static boolean isKeyboardShowing(Activity context) {
        View contentView = context.getWindow().getDecorView().findViewById(android.R.id.content);
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The covered height is the root height minus the visible frame height. With density 3 the
        // threshold is 384px, so a 2400px root with a 1400px visible frame gives 1000 and reports
        // the keyboard as shown.
        DisplayMetrics dm = contentView.getResources().getDisplayMetrics();
        // 被遮挡的高度超过128dp即认为软键盘已显示
        return contentView.getRootView().getHeight() - (r.bottom - r.top) > dm.density * 128.0F;
    }

    /**
     * 设置光标图片
     */
    public static void setCursorDrawable(EditText editText, int drawable) {
        try {
            // Writes TextView's private mCursorDrawableRes field; if the field is absent or access
            // is refused, the exception is swallowed and the cursor stays unchanged.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(editText, drawable);
        } catch (Exception ignored) {
        }
    }

    /**
     * 显示键盘
     */
    public static void showKeyboard(Context mContext, EditText editText) {
        // The view is made focusable first because requestFocus does nothing on a view that cannot
        // take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public static void toggleKeyboard(Context mContext, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput hides the keyboard if it is showing and forces it open otherwise, unlike
        // showKeyboard, which only asks for it to be shown.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static User convertToUser(@NonNull TokenBaseModel baseModel) {
        // The account part and the token part are copied independently; a null part leaves those
        // User fields at their defaults.
        User user = new User();
        AccountInfo bizAcct = baseModel.getBizAcct();
        if (bizAcct != null) {
            user.setBizAcctId(bizAcct.getId());
            user.setLogin(bizAcct.getLogin());
            user.setName(bizAcct.getName());
            user.setContact(bizAcct.getContact());
            user.setMaskMobile(bizAcct.getMaskMobile());
            user.setBgSources(bizAcct.getBgSources());
        }
        AccessToken accessToken = baseModel.getAccessToken();
        if (accessToken != null) {
            user.setRefreshToken(accessToken.getRefreshToken());
            user.setAccessToken(accessToken.getAccessToken());
            user.setRefreshIn(accessToken.getRefreshIn());
            user.setExpireIn(accessToken.getExpireIn());
        }
        return user;
    }

    /**
     * 判断是否登录了
     */
    public static boolean isLoggedIn() {
        // Any non-zero status, including a negative value, counts as logged in.
        return ParamsManager.INSTANCE.getParams().getLoginStatus() != 0;
    }
}
