/*
 * Top-level builders each create one animator, run the caller's configuration block on it, then
 * call prepare, and return the configured object. The order matters: prepare reads fields such as
 * view, duration and the colors, so it must run after the block has set them. The target property
 * is fixed by the constructor argument, a property name string, a SizeType or nothing for color.
 */
package com.renrenix.dslanimator

/**
 * @Description 属性动画扩展函数
 */
fun alpha(block: NormalAnimator.() -> Unit): NormalAnimator {
    return NormalAnimator("alpha").apply {
        block()
        // Runs only after block, so values set inside the block reach the animator built here.
        prepare()
    }
}

fun color(block: ColorAnimator.() -> Unit): ColorAnimator {
    return ColorAnimator().apply {
        // If the block leaves view, startColor or endColor unset, prepare returns early and the
        // returned object has no animator.
        block()
        prepare()
    }
}

fun height(block: SizeAnimator.() -> Unit): SizeAnimator {
    return SizeAnimator(SizeType.HEIGHT).apply {
        block()
        prepare()
    }
}

fun rotation(block: NormalAnimator.() -> Unit): NormalAnimator {
    return NormalAnimator("rotation").apply {
        block()
        prepare()
    }
}

fun rotationX(block: NormalAnimator.() -> Unit): NormalAnimator {
    return NormalAnimator("rotationX").apply {
        block()
        prepare()
    }
}

fun rotationY(block: NormalAnimator.() -> Unit): NormalAnimator {
    return NormalAnimator("rotationY").apply {
        block()
        prepare()
    }
}

fun scaleX(block: NormalAnimator.() -> Unit): NormalAnimator {
    return NormalAnimator("scaleX").apply {
        block()
        prepare()
    }
}

fun scaleY(block: NormalAnimator.() -> Unit): NormalAnimator {
    return NormalAnimator("scaleY").apply {
        block()
        prepare()
    }
}

fun translationX(block: NormalAnimator.() -> Unit): NormalAnimator {
    return NormalAnimator("translationX").apply {
        block()
        prepare()
    }
}

fun translationY(block: NormalAnimator.() -> Unit): NormalAnimator {
    return NormalAnimator("translationY").apply {
        block()
        prepare()
    }
}

fun translationZ(block: NormalAnimator.() -> Unit): NormalAnimator {
    return NormalAnimator("translationZ").apply {
        block()
        prepare()
    }
}

fun width(block: SizeAnimator.() -> Unit): SizeAnimator {
    return SizeAnimator(SizeType.WIDTH).apply {
        block()
        prepare()
    }
}

fun animatorSet(block: Set.() -> Unit): Set {
    // The block goes to the Set constructor instead of running here, and prepare is not called. A
    // no-argument apply() cannot be the standard scope function, which requires a lambda, so this
    // calls a function of Set and returns its result.
    return Set(block).apply()
}
