package com.renrenix.dslanimator

import android.animation.ObjectAnimator

/**
 * Animates one float property of the view, named as on View (alpha, rotation, scaleX, translationY...),
 * through the values held in tag.
 */
class NormalAnimator(private val propertyName: String) : BaseAnimator() {

    fun prepare() {
        if (view == null || tag == null) return
        animator = when (val value = tag) {
            is FloatArray -> ObjectAnimator.ofFloat(view, propertyName, *value)
            else -> throw Throwable("values is not a supported data type")
        }
        animator?.apply {
            this.duration = this@NormalAnimator.duration
            this.repeatMode = this@NormalAnimator.repeatMode
            this.repeatCount = this@NormalAnimator.repeatCount
            this.interpolator = this@NormalAnimator.interpolator
            this.startDelay = this@NormalAnimator.startDelay
        }
    }
}
