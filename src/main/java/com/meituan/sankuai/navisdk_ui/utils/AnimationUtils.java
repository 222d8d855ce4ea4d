/*
 * Builds view animations for sliding panels, fades, endless rotation and spring motion. Every
 * slide and fade preset goes through createSlideInAnimation or createSlideOutAnimation, which put
 * an optional alpha step and an optional vertical translate into one AnimationSet. Fade presets
 * pass equal Y deltas so that only the alpha step is added. The rotation and float animators start
 * at once, while the spring animator is only built and returned.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.meituan.sankuai.navisdk_ui.utils.interpolator.SpringInterpolator;

public class AnimationUtils {

    /**
     * Durations are milliseconds: 250 to enter, 200 to leave, with entering delayed by
     * NORMAL_OFFSET.
     */
    private static final int NORMAL_DURATION = 250;
    private static final int CLOSE_DURATION = 200;
    private static final int NORMAL_OFFSET = 50;
    public static final int BASIC_DURATION = 300;
    public static final long BASIC_ROTATE_DURATION = 10000000;
    /**
     * Passed to setDuration, so it acts as a 650 ms duration.
     */
    public static final int SPRING_DAMPING = 650;

    public static AnimationSet createSlideInAnimation(float fromYDelta, float toYDelta, int duration, int startOffset, boolean withFade) {
        // false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        if (withFade) {
            // 透明度动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            // The fade always takes 300 ms; the duration argument only times the translate.
            alphaAnimation.setDuration(BASIC_DURATION);
            animationSet.addAnimation(alphaAnimation);
        }
        // Equal deltas mean a pure fade; if withFade is also false the set is empty.
        if (fromYDelta != toYDelta) {
            // 位移动画
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
            // Control points (0,0) and (0.6,1) give an ease-out: fast start, gentle stop at rest.
            PathInterpolator pathInterpolator = new PathInterpolator(0, 0, 0.6f, 1);
            translateAnimation.setInterpolator(pathInterpolator);
            translateAnimation.setDuration(duration);
            animationSet.addAnimation(translateAnimation);
        }
        animationSet.setStartOffset(startOffset);
        return animationSet;
    }

    public static AnimationSet createSlideOutAnimation(float fromYDelta, float toYDelta, int duration, int startOffset, boolean withFade) {
        AnimationSet animationSet = new AnimationSet(false);
        if (withFade) {
            // 透明度动画
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(BASIC_DURATION);
            animationSet.addAnimation(alphaAnimation);
        }
        if (fromYDelta != toYDelta) {
            // 位移动画
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
            // (0.4,0) and (1,1) give an ease-in, so the view speeds up as it leaves.
            PathInterpolator pathInterpolator = new PathInterpolator(0.4f, 0, 1, 1);
            translateAnimation.setInterpolator(pathInterpolator);
            translateAnimation.setDuration(duration);
            animationSet.addAnimation(translateAnimation);
        }
        animationSet.setStartOffset(startOffset);
        // Keeps the end state after the set finishes, so the view stays transparent or displaced.
        animationSet.setFillAfter(true);
        return animationSet;
    }

    /**
     * 启动旋转动画，目标角度为 speed * 10000
     */
    public static void startRotateAnimation(View view, float currentDegree, float speed) {
        // Rotates about the view centre to speed*10000 degrees; from 0 with speed 1 that is 10000
        // degrees over the 10,000,000 ms cycle, about 1 degree per second.
        RotateAnimation compassRotateAnim = new RotateAnimation(
                currentDegree,
                speed * 10000.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Each cycle lasts 10,000,000 ms, about 2.8 hours. It repeats until cleared, restarting
        // from currentDegree each time.
        compassRotateAnim.setDuration(BASIC_ROTATE_DURATION);
        compassRotateAnim.setRepeatCount(RotateAnimation.INFINITE);
        compassRotateAnim.setInterpolator(new LinearInterpolator());
        compassRotateAnim.setFillAfter(false);
        view.startAnimation(compassRotateAnim);
    }

    public static ValueAnimator createSpringAnimator(View view, String property, float value, float initialVelocity) {
        // Animates from the property's current value to value; the name must match a float setter
        // on the view.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, property, value);
        objectAnimator.setDuration(SPRING_DAMPING);
        SpringInterpolator springInterpolator = new SpringInterpolator(initialVelocity);
        objectAnimator.setInterpolator(springInterpolator);
        return objectAnimator;
    }

    /**
     * 启动单次插值动画
     *
     * @param fromValue   起点值
     * @param toValue     终点值
     * @param duration    时长
     * @param interpolator 插值器
     * @param updateListener 监听器
     * @return valueAnimator
     */
    public static ValueAnimator startFloatAnimator(float fromValue, float toValue, int duration, PathInterpolator interpolator, ValueAnimator.AnimatorUpdateListener updateListener) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromValue, toValue);
        // Everything is configured before start(), and the returned animator lets the caller
        // cancel it.
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.setDuration(duration);
        valueAnimator.start();
        return valueAnimator;
    }

    public static void startAnimation(View targetView, AnimationSet animationSet) {
        // A null view or set is ignored rather than throwing.
        if (targetView != null && animationSet != null) {
            targetView.startAnimation(animationSet);
        }
    }


    public static AnimationSet createDefaultSlideIn() {
        return createSlideIn(true);
    }

    public static AnimationSet createSlideIn(boolean withFade) {
        // TranslateAnimation reads these as pixels: up from 90 px below to rest in 250 ms after a
        // 50 ms delay.
        return createSlideInAnimation(90, 0, NORMAL_DURATION, NORMAL_OFFSET, withFade);
    }

    public static AnimationSet createDefaultSlideOut() {
        return createSlideOut(true);
    }

    public static AnimationSet createSlideOut(boolean withFade) {
        // Slides down 90 px in 200 ms with no delay.
        return createSlideOutAnimation(0, 90, CLOSE_DURATION, 0, withFade);
    }

    public static AnimationSet createFadeIn() {
        // Equal deltas skip the translate, leaving only the 300 ms fade after 50 ms;
        // NORMAL_DURATION has no effect.
        return createSlideInAnimation(0, 0, NORMAL_DURATION, NORMAL_OFFSET, true);
    }

    public static AnimationSet createFadeOut() {
        return createSlideOutAnimation(0, 0, CLOSE_DURATION, 0, true);
    }
}
