/*
 * An Animation of type SET holding child animations in insertion order. addAnimation ignores null,
 * and getAnimations returns the live list itself, so any change made through it alters the set.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Animations played together on one marker.
 */
public class AnimationSet extends Animation {
    private final List<Animation> animations = new ArrayList<>();

    public AnimationSet() {
        super(AnimationType.SET);
    }

    public void addAnimation(Animation animation) {
        if (animation != null) {
            animations.add(animation);
        }
    }

    public List<Animation> getAnimations() {
        return animations;
    }
}
