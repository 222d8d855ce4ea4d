/*
 * Runs several marker animations at the same time. It builds one child animator per child
 * description and plays them together in an Android AnimatorSet. The class extends BaseAnimator,
 * but its start and cancel go to the inner set, and the inner set's own listener reports start,
 * end and cancel to the set description's listener.
 */
package com.sankuai.meituan.mapsdk.api.model.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.AnimationSet;

import java.util.ArrayList;
import java.util.List;

public class AnimatorSet extends BaseAnimator {
    /**
     * Inner Android set that actually runs the children.
     */
    public android.animation.AnimatorSet animatorSet;

    public AnimatorSet(final IMarkerExt marker, final Animation animation) {
        super(marker, animation);
        final List<Animator> animations = new ArrayList<Animator>();
        for (final Animation childAnimation : ((AnimationSet)animation).getAnimations()) {
            animations.add(AnimationFactory.create(marker, childAnimation));
        }
        (this.animatorSet = new android.animation.AnimatorSet()).setDuration(animation.getDuration());
        // The duration set just above is applied by Android's AnimatorSet to every child,
        // overriding the durations the children copied from their own descriptions.
        this.animatorSet.playTogether(animations);
        this.animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(final Animator animator) {
                if (animation.getAnimationListener() != null) {
                    animation.getAnimationListener().onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                if (animation.getAnimationListener() != null) {
                    animation.getAnimationListener().onAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(final Animator animator) {
                if (animation.getAnimationListener() != null) {
                    animation.getAnimationListener().onAnimationStart();
                }
            }
        });
    }

    /**
     * No value of its own is animated; each child updates the marker itself.
     */
    @Override
    public void updateValue(final ValueAnimator animation) {
    }

    @Override
    public void cancel() {
        this.animatorSet.cancel();
    }

    @Override
    public void start() {
        this.animatorSet.start();
    }
}
