/*
 * Builds linear Android animators from AnimatorParams, which carry parallel arrays of times and
 * raw values. create() returns an instance. createNamedAnimator and createAnimatorFromParams both
 * go through createTargetAnimator. That method validates with areValid, resolves the property name
 * and duration, and turns the times into keyframe fractions with toKeyframes. maxDuration is a
 * separate helper that picks the largest end time among several times arrays.
 */
package com.meituan.roodesign.widgets.animator;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.animation.LinearInterpolator;

public class AnimatorFactory {

    /**
     * keyframe 转换
     */
    public static Keyframe[] toKeyframes(AnimatorParams params) {
        // Precondition: times must be non-null; createTargetAnimator ensures this through areValid
        // before calling here.
        if (params == null) {
            return null;
        }

        // A keyframe at fraction 0 is prepended when the first time is non-zero. One at fraction 1
        // holding the last value is appended unless the last time already lands on fraction 1. index
        // shifts the loop past the prepended slot. Example: times {200, 500, 1000} with duration
        // 1000 give (0,v0), (0.2,v0), (0.5,v1), (1,v2).
        Keyframe[] result = null;
        int index = 0;
        if (params.hasStartTime() && needsEndFrame(params)) {
            // 有开始时间 无结束时间
            result = new Keyframe[params.times.length + 2];
            //第一点
            result[0] = Keyframe.ofFloat(0f, params.getValue(0));
            //补充点
            result[result.length - 1] = Keyframe.ofFloat(1f, params.getEndValue());
            index = 1;
        } else if (params.hasStartTime()) {
            // 有开始时间 有结束时间
            result = new Keyframe[params.times.length + 1];
            result[0] = Keyframe.ofFloat(0f, params.getValue(0));
            index = 1;
        } else if (needsEndFrame(params)) {
            // 无开始时间 无结束时间
            result = new Keyframe[params.times.length + 1];
            result[result.length - 1] = Keyframe.ofFloat(1f, params.getEndValue());
        }

        if (result == null) {
            result = new Keyframe[params.times.length];
        }

        // Each supplied point lands at i + index, so after a prepended frame the originals fill
        // slots 1..n and an appended end frame keeps the last slot.
        for (int i = 0; i < params.times.length; i++) {
            result[i + index] = Keyframe.ofFloat(params.getFraction(i), params.getValue(i));
        }
        return result;
    }

    /**
     * No end frame is added when the user duration equals the last time, or when there is no user
     * duration, since fractions are then measured against the last time and the last one is 1.
     * Example: duration 1000 with times {0, 500} gives a last fraction of 0.5, so a frame at 1
     * repeats the last value.
     */
    private static boolean needsEndFrame(AnimatorParams params) {
        if (params.hasFixedDuration()) {
            return false;
        }
        int last = params.times.length - 1;
        return last < 0 || params.getFraction(last) < 1f;
    }

    /**
     * Returns null rather than throwing when params fail areValid, no name is found, the resolved
     * duration is not positive or no keyframes result. A non-empty name argument overrides the
     * name stored in params. Linear interpolation makes keyframe fractions map straight onto
     * elapsed time.
     */
    private ValueAnimator createTargetAnimator(Object target, String name, AnimatorParams params) {
        //校验逻辑
        if (!areValid(params)) {
            return null;
        }

        if (TextUtils.isEmpty(name)) {
            name = params.getName();
        }

        if (TextUtils.isEmpty(name)) {
            return null;
        }
        long duration = params.getDuration();
        if (duration <= 0) {
            return null;
        }
        Keyframe[] keyframes = toKeyframes(params);
        if (keyframes == null || keyframes.length == 0) {
            return null;
        }
        // Both public callers pass a null target, so the animator comes back with no object set.
        ValueAnimator animator = new ObjectAnimator();
        PropertyValuesHolder pvh = PropertyValuesHolder.ofKeyframe(name, keyframes);
        animator.setValues(pvh);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.setTarget(target);
        return animator;
    }



    /**
     * 从 AnimatorParams 或 AnimatorParams[] 的 times[length] 中获得最大的duration
     */
    public static long maxDuration(long[]... times) {
        if (times == null || times.length == 0) {
            return 0;
        }
        long duration = 0;
        for (int i = 0; i < times.length; i++) {
            if (times[i] == null || times[i].length == 0) {
                continue;
            }
            if (times[i][times[i].length - 1] > duration) {
                duration = times[i][times[i].length - 1];
            }
        }
        return duration;
    }

    /**
     * 校验animator 合法性
     */
    public static boolean areValid(AnimatorParams... animators) {
        if (animators == null || animators.length == 0) {
            return false;
        }
        for (int i = 0; i < animators.length; i++) {
            AnimatorParams animator = animators[i];
            // times or values  null
            if (animator == null || animator.times == null || animator.values == null) {
                return false;
            }

            //times or values 大小不一致
            if (animator.times.length == 0 || animator.times.length != animator.values.length) {
                return false;
            }
        }
        return true;
    }

    public static AnimatorFactory create() {
        return new AnimatorFactory();
    }

    public ValueAnimator createNamedAnimator(String name, AnimatorParams params) {
        return createTargetAnimator(null, name, params);
    }

    public ValueAnimator createAnimatorFromParams(AnimatorParams params) {
        if (params == null) {
            return null;
        }
        return createTargetAnimator(null, params.getName(), params);
    }

}
