/*
 * Controls a floating navigation outline and its trash target through listeners, margins, a show
 * mode, trash configuration and a business info provider. Listeners receive click, visibility and
 * drag events. Status and mode are int constants grouped by IntDef annotations with source
 * retention.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import android.view.View;

import androidx.annotation.IntDef;
import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用于控制轮廓及垃圾桶的显隐
 */
@Keep
public interface IFloatingNaviViewManager {

    /**
     * Status values returned by getCurrentShowingStatus; -1 marks a state not yet known.
     */
    int STATUS_UNKNOWN = -1;
    int STATUS_SHOWING = 1;
    int STATUS_HIDING = 2;

    /**
     * SOURCE retention keeps the annotation out of the compiled class, so only compile-time
     * tooling checks the value.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {STATUS_UNKNOWN, STATUS_SHOWING, STATUS_HIDING})
    public @interface NaviFloatViewShowStatus {
    }

    /**
     * Modes passed to setVisibilityMode; FORCE_SHOW and FORCE_HIDE take the place of automatic
     * control.
     */
    int CONTROL_MODE_AUTO = 0;
    int CONTROL_MODE_FORCE_SHOW = 1;
    int CONTROL_MODE_FORCE_HIDE = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {CONTROL_MODE_AUTO, CONTROL_MODE_FORCE_SHOW, CONTROL_MODE_FORCE_HIDE})
    public @interface NaviFloatViewShowMode {
    }

    void registerFloatingViewListener(IFloatingNaviViewListener iFloatingNaviViewListener);

    void unregisterFloatingViewListener(IFloatingNaviViewListener iFloatingNaviViewListener);

    void setFloatingViewMargins(int left, int top, int right, int bottom);


    /**
     * 用于设置轮廓和垃圾桶的展示和隐藏控制
     *
     * @param mode {@link #CONTROL_MODE_AUTO} 自动；<br>
     *             {@link #CONTROL_MODE_FORCE_SHOW} 强制显示；<br>
     *             {@link #CONTROL_MODE_FORCE_HIDE} 强制隐藏；
     */
    void setVisibilityMode(@NaviFloatViewShowMode int mode);

    void setBizInfoProvider(InfoProvider.BizInfoProvider bizInfoProvider);

    InfoProvider.BizInfoProvider getBizInfoProvider();

    /**
     * 获取轮廓及垃圾桶的展示和隐藏状态
     *
     * @return {@link NaviFloatViewShowStatus}
     */
    int getCurrentShowingStatus();

    /**
     * Text form of the status that getCurrentShowingStatus returns.
     */
    String getCurrentShowingStatusStr();

    void setEnableTrashView(boolean enable);

    boolean isEnableTrashView();

    /**
     * 垃圾桶的配置
     *
     * @param relateBottomY 相对底部的距离
     * @param width         自身的宽 不是垃圾桶背景的宽
     * @param height        自身的高 不是垃圾桶背景的高
     */
    void setFloatingTrashViewConfig(int relateBottomY, int width, int height);


    /**
     * Registered through registerFloatingViewListener and removed with
     * unregisterFloatingViewListener.
     */
    public static interface IFloatingNaviViewListener {

        void onClick(View view);

        /**
         * Reports visibility as a flag, while onShown and onHidden are separate no-argument
         * events.
         */
        void onVisibilityChanged(boolean visible);

        void onShown();

        void onHidden();

        /**
         * 轮廓拖拽开始
         */
        void onDragStart();

        /**
         * 轮廓拖拽结束
         */
        void onDragEnd();

        /**
         * 扔进垃圾桶后消失调用
         */
        void onDismiss();
    }

}
