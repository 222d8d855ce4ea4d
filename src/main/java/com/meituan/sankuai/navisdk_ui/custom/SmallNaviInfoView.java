/*
 * Builds a compact horizontal bar, an icon followed by text, that shows either a spinning
 * route-calculation state or the distance to the next turn with a matching turn icon. Construction
 * first fetches the Navigator singleton and registers a navigation listener, then builds the child
 * views and renders once. Hover window callbacks and the start, success and error of a route
 * calculation all lead to updateState, which picks its branch from
 * HoverWindowInfoDataHolder.isHoverWindowShown(). Hover data passes through
 * HoverWindowInfoDataHolder: the navigation listener stores it and updateHoverInfo reads it back.
 * Listeners are added on window attach and removed on detach.
 */
package com.meituan.sankuai.navisdk_ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.sankuai.map.navi.naviengine.model.HoverWindowInfo;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.HoverWindowInfoDataHolder;
import com.meituan.sankuai.navisdk.api.inside.interfaces.CalcRouteCallbacks;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICalculateRouteListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.imageLoader.NaviImageLoader;
import com.meituan.sankuai.navisdk.infrastructure.log.hronLog.FloatingViewLog;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk_ui.utils.AnimationUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIConvertUtils;

import java.util.List;

public class SmallNaviInfoView extends LinearLayout {
    /**
     * Sizes are in dp and are turned into pixels by dpToPx. textSize is instead passed to
     * setTextSize as a DIP value.
     */
    private final int padding = 8;
    private final int iconTextMargin = 3;
    private final int iconSize = 24;
    private final int textSize = 21;
    /**
     * Last state that updateState logged. It is null until the first call, so the first call
     * always logs.
     */
    private Boolean loadingState = null;
    private ImageView iconView;
    private TextView textView;
    private INavigator navigator;
    private DefaultNavigationListener navigationListener;
    /**
     * The code, error and path callbacks are handed on to CalcRouteCallbacks with this listener.
     * The start, success and error of a calculation re-render the view. Only bindNavigator
     * registers this listener.
     */
    private final ICalculateRouteListener routeListener = new ICalculateRouteListener() {
        @Override
        public void onRouteCalculateCode(int i) {
            CalcRouteCallbacks.notifyRouteFailure(this, i);
        }

        @Override
        public void onCalculateRouteNaviError(NaviError naviError, int i, int i1) {
            CalcRouteCallbacks.notifyRouteError(this, naviError, i, i1);
        }

        @Override
        public void onCalculateRoutePaths(List list, int i, int i1) {
            CalcRouteCallbacks.notifyRouteListUpdate(this, list, i, i1);
        }

        @Override
        public void onCalculateRouteError(@NonNull CalcRouteResult calcRouteResult) {
            updateState();
        }

        @Override
        public void onCalculateRouteStart(int i, int i1) {
            updateState();
        }

        @Override
        public void onCalculateRouteSuccess(@NonNull CalcRouteResult calcRouteResult) {
            updateState();
        }
    };

    public SmallNaviInfoView(Context context) {
        super(context);
        init();
    }


    public SmallNaviInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        FloatingViewLog.getInstance().recordString("SmallNaviInfoView", "init").flush("FloatingView");
        // The navigator is set before the layout is built because setupLayout ends in updateState,
        // and its hover branch reads navigator.getRouteMode().
        initNavigator();
        setupLayout();
    }

    /**
     * Creates the listener at most once. The early return also keeps the attach-state listener
     * below from being added twice.
     */
    private void initNavigationListener() {
        if(navigationListener != null){
            return;
        }
        navigationListener = new DefaultNavigationListener() {
            @Override
            public void onHoverWindowInfo(HoverWindowInfo hoverWindowInfo) {
                super.onHoverWindowInfo(hoverWindowInfo);
                // Stores the info before calling updateState, because updateHoverInfo reads it
                // back from the holder rather than from this argument.
                HoverWindowInfoDataHolder.setHoverWindowInfo(hoverWindowInfo);
                updateState();

            }
            @Override
            public void onStopNavi(boolean isManual) {
                super.onStopNavi(isManual);
                // Ends a still-running loading rotation when navigation stops.
                if(iconView!=null){
                    stopIconAnimation();
                }
            }
        };

        if(navigator!=null){
            navigator.addNavigationListener(navigationListener);
        }

        // Ties listener registration to window attachment: attaching adds both listeners and
        // detaching removes them, so a detached view stops reacting to navigation events.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                bindNavigator();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                unbindNavigator();
            }
        });

    }

    private void initNavigator() {

        this.navigator = Navigator.getInstance();

        initNavigationListener();

    }
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void setupLayout() {
        // 设置主布局
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));

        // 设置垂直居中对齐
        setGravity(Gravity.CENTER_VERTICAL);

        // 内边距
        setPadding(dpToPx(padding), dpToPx(padding), dpToPx(padding), dpToPx(padding));

        // 图标视图
        iconView = new ImageView(getContext());
        LayoutParams iconParams = new LayoutParams(
                dpToPx(iconSize),
                dpToPx(iconSize)
        );
        iconView.setLayoutParams(iconParams);
        addView(iconView);

        // 文本视图
        textView = new TextView(getContext());
        LayoutParams textParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );

        // Leaves a 3 dp gap between the icon and the text.
        textParams.setMargins(dpToPx(iconTextMargin), 0, 0, 0);
        textView.setLayoutParams(textParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        addView(textView);
        // Renders the first state immediately instead of waiting for a callback.
        updateState();

    }

    /**
     * Clears the animation only while it has started and not yet ended. A finished or
     * never-started animation is left alone.
     */
    private void stopIconAnimation() {
        if(iconView==null){
            return;
        }
        Animation animation = iconView.getAnimation();
        if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
            iconView.clearAnimation();
        }
    }

    /**
     * Switches to the loading look: the loading icon spins from 0 to 359 degrees, the
     * route-calculating text is shown, and the typeface is regular rather than bold.
     */
    private void showLoading() {
        // 算路状态
        if(iconView == null){
            return;
        }
        setImageResource("mtnv_icon_panel_loading");
        AnimationUtils.startRotateAnimation(iconView,0f,359f);
        setText("算路中");
        textView.setTypeface(Typeface.DEFAULT);
    }

    private void updateHoverInfo(){
        HoverWindowInfo hoverWindowInfo = HoverWindowInfoDataHolder.getHoverWindowInfo();
        // With no hover data yet, the previous icon and text stay as they are. The miss is logged
        // only when logging is enabled.
        if(hoverWindowInfo == null){
            if(NaviLog.isLogEnabled()){
                Statistic.ofString("updateHoverData", "hoverWindowInfo is null").logEntry("FloatingWindowCustomView");
            }
            return;
        }

        // The number and the unit are formatted separately so each can get its own span. Both
        // depend on the distance to the turn and on the navigator's route mode.
        String dis = UIConvertUtils.formatDistanceValue(1, hoverWindowInfo.getDistance2Turn(), navigator.getRouteMode());
        String unit = UIConvertUtils.getDistanceLabel(hoverWindowInfo.getDistance2Turn(), navigator.getRouteMode());
        // A space is added only before a non-empty unit. For example, "1.2" and "km" give "1.2
        // km", so the number span covers 0 to 3 and the unit span covers 3 to 6, including the
        // space.
        unit = unit.length() > 0 ? " " + unit : unit;


        String text = dis + unit;
        SpannableString spannableString = new SpannableString(text);

        // 数字设置为21dp + 加粗 + 白色
        spannableString.setSpan(
                new AbsoluteSizeSpan(21, true),  // true表示dp单位
                0,
                dis.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, dis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, dis.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 单位设置为14dp
        spannableString.setSpan(
                new AbsoluteSizeSpan(14, true),  // true表示dp单位
                dis.length(),
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // 默认颜色 (使用半透明白色)
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#99FFFFFF")), dis.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The bold typeface restores the weight that showLoading replaced with the regular face.
        setText(spannableString);
        // 设置文本样式
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // The turn icon is looked up by name from the hover data's icon type.
        setImageResource(UIConvertUtils.getTopInfoIconName(hoverWindowInfo.getIconType()));
    }


    private void updateState(){

        // The holder's shown flag alone decides the branch: true shows loading, while false stops
        // the rotation and draws the hover info.
        boolean isLoading = HoverWindowInfoDataHolder.isHoverWindowShown();

        if(isLoading){
            showLoading();
        }else{
            stopIconAnimation();
            updateHoverInfo();
        }

        // Logs only on the first call or when the branch flips, not on every refresh.
        if(loadingState == null || isLoading != loadingState){
            FloatingViewLog.getInstance().recordString("isLoading", String.valueOf(isLoading)).flush("FloatingView");
        }

        loadingState = isLoading;
    }

    // 外部刷新方法
    public void refresh() {
       // Lets callers redraw from the current holder state without waiting for a navigation
       // callback.
       updateState();
    }

    // 外部控制文本可见性
    public void setIconOnlyMode(boolean isIconOnly) {
        // GONE removes the text from layout entirely, so the bar shrinks to the icon plus padding.
        // This relies on setupLayout having created textView.
        textView.setVisibility(isIconOnly ? GONE : VISIBLE);
    }

    public void setImageResource(String resName) {
        iconView.setImageBitmap(NaviImageLoader.getBitmap(resName));
    }
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     * Adds both listeners and is the only place the route listener is registered. With a null
     * navigator this does nothing.
     */
    public void bindNavigator() {
        if(navigator!=null){
            navigator.addNavigationListener(navigationListener);
            navigator.addCalculateRouteListener(routeListener);
            FloatingViewLog.getInstance().recordString("SmallNaviInfoView", "bindNavigator").flush("FloatingView");
        }
    }
    public void unbindNavigator() {

        // Removes both listeners only when both the navigator and the navigation listener exist.
        if(navigator!=null && navigationListener!=null){
            navigator.removeNavigationListener(navigationListener);
            navigator.removeCalculateRouteListener(routeListener);
            FloatingViewLog.getInstance().recordString("SmallNaviInfoView", "unbindNavigator").flush("FloatingView");
        }

    }
}
