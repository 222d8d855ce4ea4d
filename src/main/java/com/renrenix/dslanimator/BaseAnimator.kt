/*
 * Holds the settings and callbacks shared by the animators: target view, repeat settings,
 * duration, delay, interpolator, and five lifecycle callbacks that default to no-ops. A subclass
 * builds the ValueAnimator into animator and wires the callbacks to it. The control and query
 * methods pass through to that animator and do nothing, or return null, while it has not been
 * built.
 */
package com.renrenix.dslanimator

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.animation.Interpolator

/**
 * @Description 属性动画基础类
 */
open class BaseAnimator {

    /**
     * Must be set before prepare; ColorAnimator skips building when it is null.
     */
    var view: View? = null
    /**
     * ColorAnimator stores its value array here, and the array's type picks between ofInt and
     * ofFloat.
     */
    var tag: Any? = null
    var repeatCount: Int = 0
    var repeatMode: Int = ValueAnimator.RESTART
    /**
     * Milliseconds. Copied into the ValueAnimator during prepare, so later changes do not reach an
     * animator that is already built.
     */
    var duration: Long = 300
    var startDelay: Long = 0

    /**
     * Left null, it is passed to the ValueAnimator as null, which Android treats as linear
     * interpolation.
     */
    var interpolator: Interpolator? = null

    //======================================动画属性================================================
    var animator: ValueAnimator? = null

        /**
         * 开始监听
         */
    var startListener: (animation: Animator) -> Unit = {}

    /**
     * 结束监听
     */
    var endListener: (animation: Animator) -> Unit = {}

    /**
     * 重复监听
     */
    var repeatListener: (animation: Animator) -> Unit = {}

    /**
     * 取消监听
     */
    var cancelListener: (animation: Animator) -> Unit = {}

    /**
     * 更新监听
     */
    var updateListener: (animation: ValueAnimator) -> Unit = {}

    //======================================监听函数================================================
    fun setOnStart(onStart: (animation: Animator) -> Unit) {
        // Each setter replaces the previous callback, so only the last one is kept.
        this.startListener = onStart
    }

    fun setOnEnd(onEnd: (animation: Animator) -> Unit) {
        this.endListener = onEnd
    }

    fun setOnRepeat(onRepeat: (animation: Animator) -> Unit) {
        this.repeatListener = onRepeat
    }

    fun setOnCancel(onCancel: (animation: Animator) -> Unit) {
        this.cancelListener = onCancel
    }

    fun setOnUpdate(onUpdate: (animation: ValueAnimator) -> Unit) {
        this.updateListener = onUpdate
    }

    //======================================属性扩展================================================

    /**
     * 反转动画
     */
    fun reverse() {
        // Removes the Animator lifecycle listeners, so start and end callbacks do not fire for the
        // reversed run. Update listeners are a separate list and stay, so frame updates still
        // apply.
        animator?.removeAllListeners()
        animator?.reverse()
    }

    fun cancel() {
        animator?.cancel()
    }

    /**
     * Throws NullPointerException if prepare has not built the animator.
     */
    fun requireAnimator() = animator!!

    /**
     * 判断动画是否已暂停
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun isPaused() = animator?.isPaused

    /**
     * 判断动画是否正在运行
     */
    fun isRunning() = animator?.isRunning

    /**
     * 判断动画是否开始
     */
    fun isStarted() = animator?.isStarted

}
