/*
 * Turns an Animation description into a runnable Android Animator chosen by its type, casting the
 * target to the kind of map object that animator drives. Alpha, scale, translate, rotate and set
 * animations take an IMarkerExt, emerge takes an IPolyline, and frame takes an IPictorial. A
 * target of the wrong kind fails with ClassCastException.
 */
package com.sankuai.meituan.mapsdk.api.model.animation;

import android.animation.Animator;

import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPictorial;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;
import com.sankuai.meituan.mapsdk.maps.model.animation.Animation;
import com.sankuai.meituan.mapsdk.maps.model.animation.EmergeAnimation;
import com.sankuai.meituan.mapsdk.maps.model.animation.FrameAnimation;

public class AnimationFactory {
    public static Animator create(final Object target, final Animation animation) {
        switch (animation.getType()) {
            case ALPHA: {
                return new AlphaAnimator((IMarkerExt)target, animation);
            }
            case SCALE: {
                return new ScaleAnimator((IMarkerExt)target, animation);
            }
            case TRANSLATE: {
                return new TranslateAnimator((IMarkerExt)target, animation);
            }
            case ROTATE: {
                return new RotateAnimator((IMarkerExt)target, animation);
            }
            // A set builds its children by calling back into this method once for each child
            // description.
            case SET: {
                return new AnimatorSet((IMarkerExt)target, animation);
            }
            case EMERGE: {
                return new EmergeAnimator((IPolyline)target, (EmergeAnimation)animation);
            }
            case FRAME: {
                return new FrameAnimator((IPictorial)target, (FrameAnimation)animation);
            }
            // Any other type yields null rather than an animator.
            default: {
                return null;
            }
        }
    }
}
