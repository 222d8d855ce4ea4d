package com.renrenix.dslanimator

/**
 * The view dimension a SizeAnimator changes.
 */
enum class SizeType {
    WIDTH, HEIGHT
}
