package com.renrenix.dslanimator

import android.animation.ValueAnimator

/**
 * Animates the view's layout width or height in pixels through the values held in tag.
 */
class SizeAnimator(private val sizeType: SizeType) : BaseAnimator() {

    fun prepare() {
        if (view == null || tag == null) return
        animator = when (val value = tag) {
            is IntArray -> ValueAnimator.ofInt(*value)
            else -> throw Throwable("values is not a supported data type")
        }
        animator?.apply {
            this.duration = this@SizeAnimator.duration
            this.repeatMode = this@SizeAnimator.repeatMode
            this.repeatCount = this@SizeAnimator.repeatCount
            this.interpolator = this@SizeAnimator.interpolator
            this.startDelay = this@SizeAnimator.startDelay
            addUpdateListener { animator ->
                val size = animator.animatedValue as Int
                view?.apply {
                    val params = layoutParams ?: return@apply
                    when (sizeType) {
                        SizeType.WIDTH -> params.width = size
                        SizeType.HEIGHT -> params.height = size
                    }
                    layoutParams = params
                }
            }
        }
    }
}
