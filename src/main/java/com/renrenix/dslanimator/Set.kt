/*
 * Collects property animators built by DSL blocks into a list, then hands them to a lazily created
 * AnimatorSet that plays them together or in sequence. The constructor runs the caller's block on
 * the new instance, where animate calls append animators and the timing and callback properties
 * are set. apply() must then copy the list and timing onto the AnimatorSet, and start() attaches
 * one listener that forwards to the stored callbacks before running it.
 */
package com.renrenix.dslanimator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.TargetApi
import android.view.animation.Interpolator

class Set(block: Set.() -> Unit) {

    /**
     * Created on first use, so querying state or cancelling before apply() still builds an
     * AnimatorSet, just an empty one.
     */
    private val set: AnimatorSet by lazy { AnimatorSet() }
    /**
     * Filled in call order by the animate methods; with SEQUENTIALLY this order is the play order.
     */
    val animators: MutableList<Animator> by lazy { mutableListOf<Animator>() }
    var startDelay: Long = 0
    var playMode: PlayMode = PlayMode.TOGETHER
    private var mStart: (Animator) -> Unit = {}
    private var mEnd: (Animator) -> Unit = {}
    private var mRepeat: (Animator) -> Unit = {}
    private var mCancel: (Animator) -> Unit = {}
    private var mUpdate: (ValueAnimator) -> Unit = {}
    /**
     * Default 300 ms; apply() sets it on the AnimatorSet, which passes it to each child animator.
     */
    var duration: Long = 300
    var interpolator: Interpolator? = null

    /**
     * Runs after every property initializer above, so values the block assigns are not reset to
     * defaults; moving this above the fields would let the defaults overwrite them.
     */
    init {
        block()
    }

    fun setOnUpdate(onUpdate: (ValueAnimator) -> Unit) {
        this.mUpdate = onUpdate
    }

    fun cancel() {
        set.cancel()
    }

    /**
     * AnimatorSet.isPaused exists from API 19; the annotation only affects lint and does no
     * runtime check.
     */
    @TargetApi(19)
    fun isPaused(): Boolean {
        return set.isPaused
    }

    fun isRunning(): Boolean {
        return set.isRunning
    }

    fun isStarted(): Boolean {
        return set.isStarted
    }

    fun setOnCancel(onCancel: (Animator) -> Unit) {
        this.mCancel = onCancel
    }

    fun setOnEnd(onEnd: (Animator) -> Unit) {
        this.mEnd = onEnd
    }

    fun setOnRepeat(onRepeat: (Animator) -> Unit) {
        this.mRepeat = onRepeat
    }

    fun setOnStart(onStart: (Animator) -> Unit) {
        this.mStart = onStart
    }

    // Each animate block builds its animator with prepare() and adds it through requireAnimator(), as the
    // animators declare them (here they were called as build() and the nullable animator).
    fun animateAlpha(block: NormalAnimator.() -> Unit) {
        NormalAnimator("alpha").apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }


    fun animateColor(block: ColorAnimator.() -> Unit) {
        ColorAnimator().apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    fun animateHeight(block: SizeAnimator.() -> Unit) {
        SizeAnimator(SizeType.HEIGHT).apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    fun animateRotation(block: NormalAnimator.() -> Unit) {
        NormalAnimator("rotation").apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    fun animateRotationX(block: NormalAnimator.() -> Unit) {
        NormalAnimator("rotationX").apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    fun animateRotationY(block: NormalAnimator.() -> Unit) {
        NormalAnimator("rotationY").apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    fun animateScaleX(block: NormalAnimator.() -> Unit) {
        NormalAnimator("scaleX").apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    fun animateScaleY(block: NormalAnimator.() -> Unit) {
        NormalAnimator("scaleY").apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    fun animateTranslationX(block: NormalAnimator.() -> Unit) {
        NormalAnimator("translationX").apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    fun animateTranslationY(block: NormalAnimator.() -> Unit) {
        NormalAnimator("translationY").apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    fun animateTranslationZ(block: NormalAnimator.() -> Unit) {
        NormalAnimator("translationZ").apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }


    fun animateWidth(block: SizeAnimator.() -> Unit) {
        SizeAnimator(SizeType.WIDTH).apply {
            block()
            prepare()
            animators.add(requireAnimator())
        }
    }

    /**
     * AnimatorSet.reverse needs API 26, and the annotation does not check it, so callers must test
     * the level. Listeners are removed first, so no stored callback fires while reversing.
     */
    @TargetApi(26)
    fun reverse() {
        set.run {
            removeAllListeners()
            reverse()
        }
    }

    fun start() {
        set.run {
            // Replaces any earlier listener before starting, so callbacks fire once per run and
            // the start notice is received.
            removeAllListeners()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) = mRepeat(animation)

                override fun onAnimationEnd(animation: Animator) = mEnd(animation)

                override fun onAnimationCancel(animation: Animator) = mCancel(animation)

                override fun onAnimationStart(animation: Animator) = mStart(animation)

            })
            start()
        }
    }

    // Copies the play mode and timing settings onto the underlying AnimatorSet.
    fun apply(): Set {
        // Inside with(set), the unqualified startDelay and interpolator resolve to the
        // AnimatorSet's properties, while this@Set reads this object's values.
        with(set) {
            when (playMode) {
                PlayMode.TOGETHER -> playTogether(animators)
                PlayMode.SEQUENTIALLY -> playSequentially(animators)
            }
            setDuration(this@Set.duration)
            startDelay = this@Set.startDelay
            interpolator = this@Set.interpolator
        }
        // Returned for chaining, as in Set { ... }.apply().start(); the member apply() takes no
        // lambda, so it is chosen over the standard scope function.
        return this
    }
}
