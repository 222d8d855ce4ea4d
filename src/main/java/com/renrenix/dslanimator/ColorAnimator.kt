/*
 * Animates a view's background between two color strings. prepare builds a float ValueAnimator
 * from 0 to 1, copies the shared settings onto it, and adds an update listener that blends the two
 * colors at each frame's fraction. start then attaches the lifecycle and update callbacks and
 * starts it, so prepare must run first; otherwise start does nothing.
 */
package com.renrenix.dslanimator

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color

/**
 * @Description Color动画
 */
class ColorAnimator : BaseAnimator() {
    var startColor: String = ""
    var endColor: String = ""

    fun prepare() {
        if (view == null || startColor.isEmpty() || endColor.isEmpty()) return
        val list: List<Float> = mutableListOf(0f, 1f)
        // tag is always a FloatArray of 0 and 1 here, so the when below takes the ofFloat branch.
        tag = list.toFloatArray()
        animator = when (val value = tag) {
            is IntArray -> ValueAnimator.ofInt(*value)
            is FloatArray -> ValueAnimator.ofFloat(*value)
            else -> throw Throwable("values is not a supported data type")
        }
        animator?.apply {
            // The labeled this reads ColorAnimator's field, while the plain this is the
            // ValueAnimator being configured.
            this.duration = this@ColorAnimator.duration
            this.repeatMode = this@ColorAnimator.repeatMode
            this.repeatCount = this@ColorAnimator.repeatCount
            this.interpolator = this@ColorAnimator.interpolator
            this.startDelay = this@ColorAnimator.startDelay
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animator: ValueAnimator) {
                    val ratio = animator.animatedValue as Float
                    // ArgbEvaluator blends each channel by ratio. For example, 0.5 between #000000
                    // and #FFFFFF gives about #7F7F7F. The strings are parsed on every frame, so a
                    // bad color string throws IllegalArgumentException only once the animation
                    // runs.
                    val color = ArgbEvaluator().evaluate(ratio, Color.parseColor(startColor), Color.parseColor(endColor)) as Int
                    view?.setBackgroundColor(color)
                }
            })
        }
    }

    fun start() {
        animator?.apply {
            // The listener reads the callback fields when each event fires, so setOnEnd and the
            // other setters called after prepare still take effect.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    cancelListener.invoke(animation)
                }

                override fun onAnimationEnd(animation: Animator) {
                    endListener.invoke(animation)
                }

                override fun onAnimationRepeat(animation: Animator) {
                    repeatListener.invoke(animation)
                }

                override fun onAnimationStart(animation: Animator) {
                    startListener.invoke(animation)
                }

            })
            addUpdateListener {
                updateListener.invoke(it)
            }
            // Inside apply this resolves to ValueAnimator.start, not a recursive call to this
            // method.
            start()
        }
    }
}
