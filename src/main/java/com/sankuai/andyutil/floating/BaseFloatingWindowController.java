/*
 * Drives a debug floating overlay with two forms: a small draggable button and a full-screen-wide
 * info panel that can be cut into horizontal slots. init sets up the shared WindowManager, layout
 * params and both inflated views once, and subclasses fill in the content through setInfoTextView,
 * initItemViews and prepareView. showWindow adds the button; tapping its unfold icon swaps it for
 * the panel, and the panel's fold button swaps back, with displayState tracking which view is
 * attached. Both forms reuse the single windowParams object, so each swap rewrites its size and
 * position before adding the view. Overlay permission is checked before each add, and
 * onActivityResult reports back through onOverlayReady.
 */
package com.sankuai.andyutil.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.place.DebugResourceProxy;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.sankuai.andytools.LogUtils;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseFloatingWindowController implements View.OnTouchListener
{
    private static final String TAG = BaseFloatingWindowController.class.getSimpleName();
    /**
     * Request code passed to the overlay settings screen and matched again in onActivityResult.
     */
    private static final int REQUEST_OVERLAY = 106;
    private Context appContext;
    /**
     * True only between a successful addView in showWindow and hideWindow or release.
     */
    private boolean attached = false;
    private Handler handler;
    /**
     * Holds at most the single TAG entry; init and release use it as a guard so setup and teardown
     * run only once.
     */
    private final List<String> tags = new ArrayList<>();
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private ViewGroup floatingButtonView;
    private ViewGroup infoPanel;
    /**
     * Difference between the window position and the raw touch point at ACTION_DOWN, added back on
     * each move so the button follows the finger without jumping.
     */
    private float touchOffsetX = 0;
    private float touchOffsetY = 0;
    private PointF downPoint;
    private PointF movePoint;
    /**
     * Last dragged button position, restored by showFloatingButton when folding the panel; stays
     * 0,0 if the button was never dragged.
     */
    private int savedX;
    private int savedY;
    private ImageView playIcon;
    private ImageView pauseIcon;
    private ImageView unfoldButton;
    private ImageView infoButton;
    private ImageView shuffleButton;
    private ImageView closeButton;
    private ImageView resizeButton;
    private ImageView foldButton;
    private TextView infoTextView;
    /**
     * Full panel area and its top-left origin, computed in init; one slot is panelSize.y /
     * slotCount high.
     */
    private Point panelSize;
    private Point panelPosition;
    private static final int STATE_NONE = 0;
    private static final int STATE_BUTTON = 1;
    private static final int STATE_INFO = 2;
    /**
     * One of the STATE_ constants; tells hideWindow and the swap methods which view is currently
     * in the window.
     */
    private volatile int displayState = STATE_NONE;
    /**
     * Default in raw pixels, replaced in init by 10dp converted to pixels.
     */
    private int touchSlop = 10;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FoldState
    {
    }

    /**
     * Current slot (0-based) and number of equal slots the panel is split into; slotIndex must
     * stay below slotCount for the y arithmetic to land on screen.
     */
    private int slotIndex = 1;
    private int slotCount = 4;

    /**
     * Shows a toast on API 23 and above, but opens the system overlay settings screen only when
     * given an Activity, because startActivityForResult needs one; with the application context
     * only the toast appears.
     */
    private void requestOverlayPermission(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ToastUtil.tryToast(getCurrentActivity(), "请打开显示悬浮窗开关!");
            if (context instanceof Activity)
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent, REQUEST_OVERLAY);
            }
        }
    }

    /**
     * 设置播放器的悬浮窗尺寸:横向100%，纵向在100%、1/2、1/3、1/4之间循环
     */
    private void cycleWindowSize()
    {
        // 切换到下一个尺寸
        slotCount++;
        slotCount %= 5;
        if (slotCount == 0)
        {
            slotCount = 1;
        }
        slotIndex = 0;
        windowParams.height = panelSize.y / slotCount;
        windowParams.y = panelPosition.y + (slotIndex * panelSize.y / slotCount);
        windowManager.updateViewLayout(infoPanel, windowParams);
    }

    /**
     * Steps to the next slot, wrapping to 0 after the last. If that slot would start below the
     * last full slot position or above the screen top, the panel origin is recentred instead.
     * Example: screen and panel 2000 high, 4 slots of 500, origin dragged to 100, moving to slot 3
     * gives nextY 1600, which is above the 1500 limit, so origin becomes (2000 - 2000) / 2 -
     * status bar height.
     */
    private void moveToNextSlot()
    {
        slotIndex = (slotIndex + 1) % slotCount;
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        // 下一个位置超出屏幕时，重新居中面板
        int nextY = panelPosition.y + slotIndex * panelSize.y / slotCount;
        if (nextY > (screenSize.y - panelSize.y / slotCount) || nextY < 0)
        {
            // 计算状态栏高度
            int statusBarHeight = 0;
            int resourceId = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                statusBarHeight = appContext.getResources().getDimensionPixelSize(resourceId);
            }
            // 重新计算居中位置
            int correctedY = (screenSize.y - panelSize.y) / 2 - statusBarHeight;
            panelPosition.y = correctedY;
        }
        updateWindowLayout();
    }

    /**
     * Applies the current slot geometry to the info panel; used after any change to slotIndex,
     * slotCount or panelPosition.
     */
    private void updateWindowLayout()
    {
        windowParams.height = panelSize.y / slotCount;
        windowParams.y = panelPosition.y + (slotIndex * panelSize.y / slotCount);
        windowManager.updateViewLayout(infoPanel, windowParams);
    }

    /**
     * TYPE_APPLICATION_OVERLAY is the overlay type accepted from API 26; older versions fall back
     * to TYPE_PHONE. With LEFT|TOP gravity, x and y are plain pixel offsets from the screen's
     * top-left corner, which the drag and slot math rely on.
     */
    private void initWindowParams()
    {
        windowParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //FLAG_NOT_FOCUSABLE  不能抢占聚焦点; FLAG_NOT_TOUCH_MODAL 可以让悬浮窗以外的区域接收触屏事件
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 左上角对齐
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Permission is granted by default below API 23; a null context is always treated as no
     * permission.
     */
    private boolean hasOverlayPermission(Context context)
    {
        if (context == null)
        {
            return false;
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * Reads the hidden ActivityThread.mActivities map by reflection and returns the first record
     * whose paused flag is false, in the map's iteration order. Returns null when every activity
     * is paused or when any of the listed reflection exceptions is thrown, which is only logged.
     */
    public static Activity getCurrentActivity()
    {
        try
        {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);
            for (Object activityRecord : activities.values())
            {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                // 返回第一个未暂停的Activity
                if (!pausedField.getBoolean(activityRecord))
                {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    LogUtils.logInfo(TAG, "getActivity() called: class:" + activity.getClass() + " hash:" + activity);
                    return activity;
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            LogUtils.logWithThrowable(TAG, "getActivity() called", e);
        }
        catch (NoSuchMethodException e)
        {
            LogUtils.logWithThrowable(TAG, "getActivity() called", e);
        }
        catch (IllegalAccessException e)
        {
            LogUtils.logWithThrowable(TAG, "getActivity() called", e);
        }
        catch (InvocationTargetException e)
        {
            LogUtils.logWithThrowable(TAG, "getActivity() called", e);
        }
        catch (NoSuchFieldException e)
        {
            LogUtils.logWithThrowable(TAG, "getActivity() called", e);
        }
        catch (ClassCastException e)
        {
            LogUtils.logWithThrowable(TAG, "getActivity() called", e);
        }
        return null;
    }

    /**
     * Hit test in screen coordinates against the view's on-screen bounds, with touch points on the
     * exact edge counted as outside.
     */
    private boolean isTouchInsideView(View targetView, MotionEvent event)
    {
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        float touchX = event.getRawX();
        float touchY = event.getRawY();
        return touchX > left && touchX < left + targetView.getWidth() &&
            touchY > top && touchY < top + targetView.getHeight();
    }

    /**
     * Only the overlay request code is checked against the permission; any other request code goes
     * straight to onOverlayReady.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        if (requestCode == REQUEST_OVERLAY)
        {
            // 没有权限
            if (!hasOverlayPermission(appContext))
            {
                ToastUtil.tryToast(getCurrentActivity(), "您没有允许定位工具使用悬浮窗!");
            }
            else
            {
                onOverlayReady();
            }
        }
        else
        {
            onOverlayReady();
        }
    }

    public abstract void onOverlayReady();

    /**
     * Does nothing unless attached. With permission held, showFloatingButton first swaps the panel
     * back to the button, so the state check then picks the view to remove. The finally block
     * clears attached even when removal throws.
     */
    public void hideWindow()
    {
        if (!attached)
        {
            return;
        }
        try
        {
            if (!hasOverlayPermission(appContext))
            {
                requestOverlayPermission(appContext);
            }
            else
            {
                showFloatingButton();
            }
            if (displayState == STATE_INFO)
            {
                windowManager.removeView(infoPanel);
            }
            else
            {
                windowManager.removeView(floatingButtonView);
            }
            displayState = STATE_NONE;
        }
        catch (Exception E)
        {
            E.printStackTrace();
        }
        finally
        {
            attached = false;
        }
    }

    /**
     * prepareView runs on every call, before the attached check, so subclasses can refresh content
     * even when the window is already shown. The foreground activity is preferred for the
     * permission check so the settings screen can be launched; the application context is the
     * fallback.
     */
    public void showWindow()
    {
        Context activityContext = getCurrentActivity();
        prepareView();
        if (attached)
        {
            return;
        }
        try
        {
            if (!hasOverlayPermission(activityContext == null ? appContext : activityContext))
            {
                requestOverlayPermission(activityContext == null ? appContext : activityContext);
            }
            else
            {
                windowManager.addView(floatingButtonView, windowParams);
                attached = true;
                displayState = STATE_BUTTON;
            }
        }
        catch (Exception E)
        {
            E.printStackTrace();
        }
    }

    protected abstract void prepareView();

    /**
     * Any state other than GONE, including INVISIBLE, is switched to GONE.
     */
    public void toggleInfoText()
    {
        if (infoTextView == null)
        {
            return;
        }
        if (infoTextView.getVisibility() == View.GONE)
        {
            infoTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            infoTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the button and adds the panel with the same params object, now sized to the full
     * panel width and one slot high at the current slot's y. Skipped when the panel is already
     * shown, so a second tap does not add it twice.
     */
    public void showInfoPanel()
    {
        if (!hasOverlayPermission(appContext))
        {
            return;
        }
        if (displayState != STATE_INFO)
        {
            displayState = STATE_INFO;
            windowManager.removeView(floatingButtonView);
            windowParams.width = panelSize.x;
            windowParams.height = panelSize.y / slotCount;
            windowParams.x = panelPosition.x;
            windowParams.y = panelPosition.y + slotIndex * panelSize.y / slotCount;
            windowManager.addView(infoPanel, windowParams);
        }
    }

    /**
     * Drives dragging and tapping of the folded button. DOWN must return true or the later MOVE
     * and UP events are not delivered. Example: window x 100 and raw x 150 at DOWN give an offset
     * of -50, and a move to raw x 200 places the window at 150.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (windowParams == null)
                {
                    LogUtils.logWarnToFile(TAG, "onTouch ACTION_DOWN: mWindowParams == null");
                    return false;
                }
                touchOffsetX = windowParams.x - event.getRawX();
                touchOffsetY = windowParams.y - event.getRawY();
                movePoint = new PointF(event.getRawX(), event.getRawY());
                downPoint = new PointF(event.getRawX(), event.getRawY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (windowParams == null)
                {
                    LogUtils.logWarnToFile(TAG, "onTouch ACTION_MOVE: mWindowParams == null");
                    return false;
                }
                // movePoint is normally set at DOWN; this covers a MOVE arriving without one.
                if (movePoint == null)
                {
                    movePoint = new PointF(event.getRawX(), event.getRawY());
                }
                else
                {
                    movePoint.x = event.getRawX();
                    movePoint.y = event.getRawY();
                }
                // 上下左右移动
                savedX = (int) (touchOffsetX + event.getRawX());
                savedY = (int) (touchOffsetY + event.getRawY());
                windowParams.x = savedX;
                windowParams.y = savedY;
                windowManager.updateViewLayout(floatingButtonView, windowParams);
                return true;
            case MotionEvent.ACTION_UP:
                if (windowParams == null)
                {
                    LogUtils.logWarnToFile(TAG, "onTouch ACTION_UP: mWindowParams == null");
                    return false;
                }
                // Total movement from DOWN to the last MOVE; at or under touchSlop on both axes
                // the gesture counts as a tap and is routed to the icon under the finger.
                float xOffset = Math.abs(movePoint.x - downPoint.x);
                float yOffset = Math.abs(movePoint.y - downPoint.y);
                if (xOffset <= touchSlop && yOffset <= touchSlop)
                {
                    if (isTouchInsideView(unfoldButton, event))
                    {
                        showInfoPanel();
                        return true;
                    }
                    else if (isTouchInsideView(infoButton, event))
                    {
                        toggleInfoText();
                        return true;
                    }
                    else if (isTouchInsideView(playIcon, event))
                    {

                    }
                    else if (isTouchInsideView(pauseIcon, event))
                    {

                    }
                }
                break;
        }
        return false;
    }

    /**
     * Removes this controller's tag and stops if any tag remains. Otherwise subclass cleanup and
     * hideWindow run before the references are cleared, since hideWindow still needs
     * windowManager. TAG is a non-empty constant, so the remove branch is the one taken.
     */
    public void release()
    {
        if (TextUtils.isEmpty(TAG))
        {
            tags.clear();
        }
        else
        {
            tags.remove(TAG);
        }
        if (tags.size() > 0)
        {
            return;
        }
        onDestroy();
        hideWindow();
        attached = false;
        appContext = null;
        handler = null;
        windowManager = null;
        windowParams = null;
        floatingButtonView = null;
        playIcon = null;
    }

    protected abstract void onDestroy();

    /**
     * Rounds to the nearest pixel: at density 2.75, 10dp gives 10 * 2.75 + 0.5 = 28.0, so 28.
     * Returns 0 before init or after release, when there is no context.
     */
    public int dpToPx(float dps)
    {
        if (appContext != null && appContext.getResources() != null)
        {
            final float scale = appContext.getResources().getDisplayMetrics().density;
            return (int) (dps * scale + 0.5f);
        }
        else
        {
            return 0;
        }
    }


    /**
     * Swaps the panel back to the button, restoring WRAP_CONTENT size and the last dragged
     * position. Skipped when the button is already the current form.
     */
    public void showFloatingButton()
    {
        if (!hasOverlayPermission(appContext))
        {
            return;
        }
        // 设置参数
        if (displayState != STATE_BUTTON)
        {
            displayState = STATE_BUTTON;
            windowManager.removeView(infoPanel);
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.x = savedX;
            windowParams.y = savedY;
            windowManager.addView(floatingButtonView, windowParams);
        }
    }

    /**
     * Recreates a main-thread handler on demand, since release clears it.
     */
    public Handler getHandler()
    {
        if (handler == null)
        {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public boolean isAttached()
    {
        return attached;
    }

    /**
     * Only the first call, made while tags is empty, performs setup; later calls return at once.
     * The application context is kept so the controller does not hold an activity, and it must be
     * set before dpToPx is used for touchSlop.
     */
    public BaseFloatingWindowController init(Context context)
    {
        int size = tags.size();
        if (!tags.contains(TAG))
        {
            tags.add(TAG);
        }
        if (size > 0)
        {
            return this;
        }
        attached = false;
        // context
        appContext = context.getApplicationContext();
        touchSlop = dpToPx(10);
        // handler
        handler = new Handler(Looper.getMainLooper());
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initWindowParams();
        // Without the debug environment, setup stops here: window params exist, but no views are
        // inflated and no panel geometry is computed.
        if (!MtNaviManager.getInstance().hasDebugEnv())
        {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " init() called hasNoDebugEnv return", 3);
            return this;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        floatingButtonView = (ViewGroup) inflater.inflate(DebugResourceProxy.LayoutId.andyutil_layout_floating_window_button, null);
        if (AppProxy.getContext() == null)
        {
            AppProxy.setContext(context);
        }
        Drawable windowBackground = NaviImageLoader.getDrawable("andyutil_layout_bg_trans");
        floatingButtonView.setBackground(windowBackground);
        floatingButtonView.setOnTouchListener(this);
        playIcon = (ImageView) floatingButtonView.findViewById(DebugResourceProxy.ViewId.andyutil_mock_floating_folded_play);
        pauseIcon = (ImageView) floatingButtonView.findViewById(DebugResourceProxy.ViewId.andyutil_mock_floating_folded_pause);
        unfoldButton = (ImageView) floatingButtonView.findViewById(DebugResourceProxy.ViewId.andyutil_mock_floating_folded_unfold_btn);
        infoButton = (ImageView) floatingButtonView.findViewById(DebugResourceProxy.ViewId.andyutil_mock_floating_folded_info_btn);
        // 状态栏高度:用于修正面板所在位置：居中。
        int panelOffsetY = dpToPx(20);
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            panelOffsetY = context.getResources().getDimensionPixelSize(resourceId);
        }
        Point screenSize = new Point();
        windowManager.getDefaultDisplay().getSize(screenSize);
        // With a ratio of 1.0 the panel covers the whole screen, so the origin is x 0 and y minus
        // the offset; for example, a 2200-high screen with a 66px status bar puts the origin at
        // (0, -66).
        double panelRatio = 1.0;
        panelSize = new Point();
        panelSize.x = (int) (screenSize.x * panelRatio);
        panelSize.y = (int) (screenSize.y * panelRatio);
        panelPosition = new Point();
        panelPosition.x = (screenSize.x - panelSize.x) / 2;
        panelPosition.y = (screenSize.y - panelSize.y) / 2 - panelOffsetY;
        // The info text lives in the folded button layout, not the panel; the subclass receives it
        // to fill in.
        infoTextView = (TextView) floatingButtonView.findViewById(DebugResourceProxy.ViewId.andyutil_mock_floating_folded_info_tv);
        setInfoTextView(infoTextView);
        infoPanel = (ViewGroup) inflater.inflate(DebugResourceProxy.LayoutId.andyutil_layout_floating_window_info, null);
        infoPanel.setBackground(windowBackground);
        foldButton = (ImageView) infoPanel.findViewById(DebugResourceProxy.ViewId.andyutil_playback_control_fold);
        foldButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFloatingButton();
            }
        });
        shuffleButton = (ImageView) infoPanel.findViewById(DebugResourceProxy.ViewId.andyutil_playback_control_shuffle);
        shuffleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                moveToNextSlot();
            }
        });
        // Lets the shuffle button also drag the panel vertically. DOWN returns false so a plain
        // tap still reaches the click listener and changes the slot. Once a move exceeds
        // touchSlop, the drag consumes MOVE and the final UP, which keeps the click from firing.
        shuffleButton.setOnTouchListener(new View.OnTouchListener()
        {
            private float dragStartY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        if (dragging)
                        {
                            // 根据拖动后的位置更新面板基准位置
                            int slotHeight = panelSize.y / slotCount;
                            int offsetY = windowParams.y - slotIndex * slotHeight;
                            panelPosition.y = offsetY;
                            // 更新悬浮窗布局
                            updateWindowLayout();
                            dragging = false;
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float deltaY = event.getRawY() - dragStartY;
                        if (Math.abs(deltaY) > touchSlop)
                        {
                            dragging = true;
                            windowParams.y += (int) deltaY;
                            windowManager.updateViewLayout(infoPanel, windowParams);
                            // The reference point moves only after a step beyond touchSlop, so the
                            // panel follows in steps larger than the slop.
                            dragStartY = event.getRawY();
                            return true;
                        }
                        break;

                    case MotionEvent.ACTION_DOWN:
                        dragStartY = event.getRawY();
                        dragging = false;
                        break;
                }
                return false;
            }
        });
        closeButton = (ImageView) infoPanel.findViewById(DebugResourceProxy.ViewId.andyutil_playback_control_close);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                release();
            }
        });
        resizeButton = (ImageView) infoPanel.findViewById(DebugResourceProxy.ViewId.andyutil_playback_control_resize);
        resizeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cycleWindowSize();
            }
        });
        // The subclass adds its own item views into the panel's button container through this
        // helper.
        AndyItemViewHelper itemViewHelper = new AndyItemViewHelper((LinearLayout) infoPanel.findViewById(DebugResourceProxy.ViewId.andyutil_fl_float_playback_btn_container), inflater);
        initItemViews(itemViewHelper);
        return this;
    }

    public Context getContext()
    {
        return appContext;
    }

    protected abstract void setInfoTextView(TextView textView);

    protected abstract void initItemViews(AndyItemViewHelper helper);
}
