/*
 * Maps animation progress through a decaying oscillation that starts at 0, overshoots 1 and
 * settles back; at input π/12 ≈ 0.26 the sine term is zero, so for any velocity the value is about
 * 1 + e^-2.09 ≈ 1.12.
 */
package com.meituan.sankuai.navisdk_ui.utils.interpolator;

import android.view.animation.Interpolator;

/**
 * 弹簧插值器：欠阻尼振动，从 0 出发越过 1 后回弹并停在 1。
 * initialVelocity 是起始速度（单位：每个动画时长走过的进度），越大越先冲过终点。
 */
public class SpringInterpolator implements Interpolator {
    private static final float DAMPING = 8f;
    private static final float FREQUENCY = 12f;

    private final float initialVelocity;

    public SpringInterpolator(float initialVelocity) {
        this.initialVelocity = initialVelocity;
    }

    @Override
    public float getInterpolation(float input) {
        // Clamping pins both ends, since at input 1 the curve still differs from 1 by e^-8 ≈
        // 0.00034 times the bracket.
        if (input <= 0f) return 0f;
        if (input >= 1f) return 1f;
        // x(t) = 1 - e^(-ζt) * (cos(ωt) + ((ζ - v0) / ω) * sin(ωt)), with x(0) = 0 and x'(0) = v0.
        double decay = Math.exp(-DAMPING * input);
        double phase = FREQUENCY * input;
        // With initialVelocity 8 the sine term vanishes, leaving 1 - e^(-8t)cos(12t).
        double value = 1 - decay * (Math.cos(phase) + ((DAMPING - initialVelocity) / FREQUENCY) * Math.sin(phase));
        return (float) value;
    }
}
