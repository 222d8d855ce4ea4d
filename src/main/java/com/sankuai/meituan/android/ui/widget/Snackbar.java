/*
 * A snackbar-style message view that is inflated into a container found from a given view, queued
 * through SnackbarManager, and shown or removed on the main thread. make finds a container,
 * inflates the layout and sets the text and duration. show either displays a Toast (for an
 * Application context, or for type 1 with notifications allowed) or passes managerCallback to
 * SnackbarManager. When the manager invokes that callback's show or dismiss, MSG_SHOW or
 * MSG_DISMISS is posted to the static main-looper handler, which runs attachView or onTimeout.
 * attachView adds the view and reports it shown after layout. dismissView tells the manager and
 * the Callback, then detaches the view.
 */
package com.sankuai.meituan.android.ui.widget;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

final class Snackbar {
    /**
     * Duration codes. showToast maps INDEFINITE and LONG to Toast.LENGTH_LONG and SHORT to
     * Toast.LENGTH_SHORT. On the queued path the value goes to SnackbarManager unchanged.
     */
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    /**
     * Names looked up by reflection in areNotificationsEnabled: the AppOpsManager field holding
     * the notification op code, and the method that checks it.
     */
    private static final String OP_POST_NOTIFICATION_NAME = "OP_POST_NOTIFICATION";

    private static final String CHECK_OP_METHOD = "checkOpNoThrow";

    /**
     * Message.what values that the static handler switches on.
     */
    private static final int MSG_SHOW = 0;
    private static final int MSG_DISMISS = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType {
    }

    private SnackbarLayout view;
    private ViewGroup parent;
    private final Context context;

    private Callback callback;
    private int duration;
    // 为1且通知权限开启时使用Toast展示
    private int type = 2;
    /**
     * When true, attachView calls animateIn instead of notifyShown, and onTimeout calls animateOut
     * instead of dismissView while the view is visible.
     */
    private boolean paused = false;
    /**
     * Stored so that showToast and applyWindowInsets can use it even when the parent is not a
     * FrameLayout.
     */
    private int gravity;
    /**
     * Left, top, right and bottom as last passed to setMargins, or null until then.
     * applyWindowInsets rebases on the top and bottom values.
     */
    private int[] margins;

    /**
     * Identifies this bar to SnackbarManager. isShown, isCurrent, dismissImmediately, dismissView
     * and notifyShown all pass this same object.
     */
    private SnackbarManager.Callback managerCallback;


    public static abstract class Callback {
        // 关闭
        public void onDismissed(Snackbar snackbar) {
        }

        // 展示
        public void onShown(Snackbar snackbar) {
        }
    }

    // 在主线程处理显示与关闭消息
    private static final Handler handler =
            new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // message.obj is always a Snackbar, because the handler is private and
                    // managerCallback is the only code that builds these messages. Unknown codes
                    // return false.
                    switch (message.what) {
                        case MSG_SHOW:
                            ((Snackbar) message.obj).attachView();
                            return true;
                        case MSG_DISMISS:
                            ((Snackbar) message.obj).onTimeout();
                            return true;
                        default:
                            return false;
                    }
                }
            });

    private Snackbar(ViewGroup parent) {
        this.parent = parent;
        this.context = parent.getContext();

        // Inflated with attachToRoot false, so the view gets layout params for the parent but is
        // added only later, in attachView.
        this.view = (SnackbarLayout) LayoutInflater.from(this.context).inflate(R.layout.snackbar_design_layout_mt, this.parent, false);
        this.view.setSnackbar(this);

        // Show and dismiss requests from the manager are posted rather than run directly, so the
        // view work happens on the main looper whichever thread the manager calls from.
        this.managerCallback = new SnackbarManager.Callback() {
            @Override
            public void dismiss() {
                Message message = Snackbar.handler.obtainMessage(MSG_DISMISS, Snackbar.this);
                Snackbar.handler.sendMessage(message);
            }

            @Override
            public void show() {
                Message message = Snackbar.handler.obtainMessage(MSG_SHOW, Snackbar.this);
                Snackbar.handler.sendMessage(message);
            }
        };
    }

    /**
     * @see android.view.Gravity
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
        if (parent == null) {
            return;
        }
        // Gravity is applied to the view only under a FrameLayout parent. The new params keep
        // width and height but have zero margins, so call setGravity before setMargins.
        if(parent instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getView().getLayoutParams().width, getView().getLayoutParams().height);
            params.gravity = gravity;
            getView().setLayoutParams(params);
        }
    }

    void setMargins(int left, int top, int right, int bottom) {
        this.margins = new int[]{left, top, right, bottom};
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        // Margins are applied only when the current params support them, but they are stored
        // either way for applyWindowInsets.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.setMargins(left, top, right, bottom);
            this.view.setLayoutParams(layoutParams);
        }
    }

    // 贴顶或贴底显示时，把窗口insets叠加到上下边距上
    void applyWindowInsets(WindowInsetsCompat insets) {
        ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            // Only top- or bottom-anchored bars get insets. Margins are rebased on the stored
            // values each call, so repeated calls do not accumulate. For example, a bottom margin
            // of 150 plus 60 from insets.getSystemWindowInsetBottom() gives 210 every time. Without setMargins, the base is
            // 0.
            int gravity = this.gravity;
            if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM || (gravity & Gravity.TOP) == Gravity.TOP) {
                int[] margins = this.margins;
                int top = 0;
                int bottom = 0;
                if (margins != null && margins.length == 4) {
                    top = margins[1];
                    bottom = margins[3];
                }
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = top + insets.getSystemWindowInsetTop();
                marginLayoutParams.bottomMargin = bottom + insets.getSystemWindowInsetBottom();
            }
        }
    }

    void animateIn() {
    }

    private void animateOut() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Snackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public int getDuration() {
        return this.duration;
    }

    // 设置自定义布局
    public void setLayoutResource(int resId) {
        // Only the view field is replaced. Text, action and margins already set on the old view
        // are lost, so call this before the other setters.
        this.view = (SnackbarLayout) LayoutInflater.from(context).inflate(resId, this.parent, false);
    }

    public View getView() {
        return this.view;
    }

    // 从当前parent重新查找容器
    public void reparent(boolean reparent) {
        // With true, the container becomes the root of the current parent's tree. With false, it
        // becomes the content view in that tree, or else the outermost ancestor. Call this before
        // show, because attachView adds the view to parent.
        this.parent = findSuitableParent(this.parent, reparent);
    }

    public Snackbar setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public boolean isShown() {
        // True only while this bar is the manager's current one. isCurrent also counts it when it
        // is queued next.
        return SnackbarManager.getInstance().isCurrent(this.managerCallback);
    }

    public boolean isCurrent() {
        return SnackbarManager.getInstance().isCurrentOrNext(this.managerCallback);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return this.paused;
    }

    // Application上下文，或type为1且通知已开启时用Toast展示，否则交给SnackbarManager排队
    public void show() {
        if (context instanceof Application) {
            showToast();
        } else if (this.type == 1 && areNotificationsEnabled(context)) {
            showToast();
        } else {
            // Nothing is shown here. The view is attached only after the manager triggers
            // managerCallback.show.
            SnackbarManager.getInstance().show(this.duration, this.managerCallback);
        }
    }

    private void showToast() {
        Toast toast = new Toast(context);
        toast.setView(this.view);
        // Only gravity carries over, with zero offsets. Stored margins and window insets do not
        // apply to the Toast.
        toast.setGravity(gravity, 0, 0);

        if (this.duration == Snackbar.LENGTH_INDEFINITE || this.duration == Snackbar.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public void dismiss() {
        dismissImmediately();
    }

    /**
     * Only asks the manager to dismiss. The view is removed later, in dismissView.
     */
    void dismissImmediately() {
        SnackbarManager.getInstance().dismiss(this.managerCallback);
    }

    private void dismissView() {
        // Tells the manager, then the Callback, then detaches the view. If the view has no parent,
        // because it was already removed or never added, the removal is skipped.
        SnackbarManager.getInstance().onDismissed(this.managerCallback);
        if (this.callback != null) {
            this.callback.onDismissed(this);
        }
        ViewParent parent = this.view.getParent();// 有挂载点才移除
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this.view);// 移除吐司

        }
    }

    private void notifyShown() {
        // The manager resumes this bar's timeout before the Callback hears onShown.
        SnackbarManager.getInstance().resumeTimeout(this.managerCallback);
        if (this.callback != null) {
            this.callback.onShown(this);
        }

    }

    /**
     * 将view添加到parent，布局完成后通知显示
     */
    private void attachView() {

        // The null-parent check keeps a repeated MSG_SHOW from adding the same view twice, which
        // addView would reject with an exception.
        if (this.view.getParent() == null) {
            this.parent.addView(this.view);
        }

        // If the view leaves the window while the manager still counts it as current or next,
        // dismissView is posted so the manager's state is cleared. It runs on a later handler
        // turn, not inside the detach callback.
        this.view.setOnAttachStateChangeListener(new SnackbarLayout.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (Snackbar.this.isCurrent()) {
                    Snackbar.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar.this.dismissView();
                        }
                    });
                }

            }
        });
        // If isLaidOut reports true, the shown path runs now. Otherwise it waits for the first layout
        // change.
        if (ViewCompat.isLaidOut(this.view)) {
            if (this.isPaused()) {
                this.animateIn();
            } else {
                this.notifyShown();
            }
        } else {
            this.view.setOnLayoutChangeListener(new SnackbarLayout.OnLayoutChangeListener() {


                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom) {
                    // The listener removes itself, so the shown path runs once, on the first
                    // layout.
                    Snackbar.this.view.setOnLayoutChangeListener((SnackbarLayout.OnLayoutChangeListener) null);
                    if (Snackbar.this.isPaused()) {
                        Snackbar.this.animateIn();
                    } else {
                        Snackbar.this.notifyShown();
                    }

                }
            });
        }

    }


    /**
     * With isFullscreen, the tree's root is used when it is a ViewGroup. Otherwise
     * android.R.id.content under the root is tried. If neither gives a container, the code climbs
     * getParent to the outermost ViewGroup ancestor, and a ViewGroup with no parent is its own
     * container. For example, a detached TextView with no parent gives null, which make logs and
     * returns as null.
     */
    private static ViewGroup findSuitableParent(View view, boolean isFullscreen) {
        ViewGroup fallback = null;
        if (isFullscreen) {
            View rootView = view.getRootView();  // 取view树的根View
            if (rootView instanceof ViewGroup) {
                return (ViewGroup) rootView;
            }
        } else {
            fallback = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        }

        if (fallback == null) {
            // 沿view树向上找到最外层的父容器
            ViewGroup temp;
            fallback = findParent(view);
            while (fallback != null && (temp = findParent(fallback)) != null) {
                fallback = temp;
            }
            // 如果没有父容器且View本身是ViewGroup，则使用此View
            if (fallback == null) {
                if (view instanceof ViewGroup) {
                    return (ViewGroup) view;
                }
            }
        }
        return fallback;
    }

    private static ViewGroup findParent(View view) {
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            return (ViewGroup) parent;
        }
        return null;
    }

    /**
     * A paused bar that is still visible takes the animateOut path instead of dismissView, so it
     * stays attached.
     */
    private void onTimeout() {
        if (this.isPaused() && this.view.getVisibility() == View.VISIBLE) {
            this.animateOut();
        } else {
            this.dismissView();
        }
    }

    /**
     * 检测是否开启通知权限
     *
     * @param context
     * @return false 没有开启通知
     * true 开启了通知
     */
    @SuppressLint("NewApi")
    public static boolean areNotificationsEnabled(Context context) {
        // Reads the OP_POST_NOTIFICATION code and calls checkOpNoThrow by reflection, with this
        // app's uid and package name. Any lookup or invocation failure is printed and counts as
        // disabled, which sends type-1 bars to the manager instead of a Toast.
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class<?> appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_METHOD, new Class[]{int.class, int.class, String.class});
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION_NAME);
            // The field is static, so the argument passed to get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view, false);
        // Returns null when no container is found, so every caller, makeWithGravity included, must
        // check before using the result.
        if (parent == null) {
            Log.w("Snackbar", "No suitable parent found from the given view. Please provide a valid view.");
            return null;
        }
        Snackbar snackbar = new Snackbar(parent);
        snackbar.setText(text);
        snackbar.setDuration(duration);

        return snackbar;
    }

    public static Snackbar makeWithText(View view, int name, int duration) {
        CharSequence text = view.getResources().getText(name);
        return make(view, text, duration);
    }

    /**
     * @param gravity Gravity
     * @see Gravity#TOP
     * @see Gravity#CENTER
     * @see Gravity#BOTTOM
     */
    public static Snackbar makeWithGravity(View view, CharSequence text, int duration, int gravity) {
        Snackbar snackbar = make(view, text, duration);
        if (snackbar == null) {
            return null;
        }
        snackbar.setGravity(gravity);
        return snackbar;
    }

    public Snackbar setText(CharSequence name) {
        TextView messageView = this.view.getMessageView();
        messageView.setText(name);
        return this;
    }

    public Snackbar setTextRes(int id) {
        return this.setText(this.context.getText(id));
    }

    // 设置操作按钮，点击后关闭Snackbar；文字为空或listener为null时隐藏按钮
    public Snackbar setAction(final CharSequence name, final View.OnClickListener listener) {
        final TextView tv = this.view.getActionView();
        if (!TextUtils.isEmpty(name) && listener != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(name);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    // The user's listener runs first, then dismissal is requested through the
                    // manager.
                    Snackbar.this.dismissImmediately();
                }
            });
        } else {
            tv.setVisibility(View.GONE);
            tv.setOnClickListener((View.OnClickListener) null);
        }

        return this;
    }

    public Snackbar setActionRes(int resId, View.OnClickListener listener) {
        return this.setAction(context.getText(resId), listener);
    }

    public Snackbar setActionTextColor(int color) {
        TextView tv = this.view.getActionView();
        tv.setTextColor(color);
        return this;
    }

    public Snackbar setActionTextColorList(ColorStateList list) {
        TextView tv = this.view.getActionView();
        tv.setTextColor(list);
        return this;
    }

}
