package com.meituan.roodesign.widgets.animator;

import android.animation.Keyframe;
import android.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * An animator built from keyframe params lasts until the last time and holds the first value from 0
 * and the last value to the end; params without a name build none.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimatorFactoryTest {

    @Test
    public void paramsStartingLateGetKeyframesAtBothEnds() {
        AnimatorParams params = AnimatorParams.Pool.getInstance().create()
                .setName("alpha").setTimes(new long[]{100, 500}).setValues(new float[]{0f, 100f});
        Keyframe[] keyframes = AnimatorFactory.toKeyframes(params);
        assertEquals(3, keyframes.length);
        assertEquals(0f, keyframes[0].getFraction(), 0f);
        assertEquals(0.2f, keyframes[1].getFraction(), 1e-6f);
        assertEquals(1f, keyframes[2].getFraction(), 0f);
        assertEquals(1f, (Float) keyframes[2].getValue(), 0f);

        ValueAnimator animator = AnimatorFactory.create().createAnimatorFromParams(params);
        assertEquals(500, animator.getDuration());

        params.recycle();
        assertNull(AnimatorFactory.create().createAnimatorFromParams(params));
    }
}
