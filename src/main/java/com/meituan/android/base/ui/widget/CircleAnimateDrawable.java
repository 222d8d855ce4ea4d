package com.meituan.android.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

/**
 * This is a wrapper class of StateListDrawable to add a circle expand animation. <br/>
 * To Use it, just replace the {@link StateListDrawable} to {@link CircleAnimateDrawable}.
 */
public class CircleAnimateDrawable extends StateListDrawable {

    private Drawable previousDrawable;

    private Path clipPath = new Path();

    public Drawable getPreviousDrawable() {
        return previousDrawable;
    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        Drawable d = new AlphaIgnoreWrapDrawable(drawable);
        super.addState(stateSet, d);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        // Captures the drawable shown before the switch; it becomes the previous drawable only
        // when super reports a change.
        Drawable current = getCurrent();
        boolean ret = super.onStateChange(stateSet);
        if (ret) {
            previousDrawable = current;
        }
        return ret;
    }

    /**
     * current drawable is null, draw nothing.
     * previous and current drawable not null, circle animation.
     */
    @Override
    public void draw(Canvas canvas) {
        Drawable current = getCurrent();
        Drawable prev = previousDrawable;

        if (prev != null && current != null) {

            // On KitKat and later, alpha is read through the Drawable API; on earlier versions, it
            // is read from the wrapper's own getAlpha through a cast.
            float alpha = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    current.getAlpha() : ((AlphaIgnoreWrapDrawable) current).getAlpha()) / 255f;

            if (alpha < 1) {
                // The width is halved with integer division before scaling: bounds 200 wide at
                // alpha 0.5 give a radius of 50 around the centre.
                float radius = current.getBounds().width() / 2 * alpha;

                clipPath.reset();
                clipPath.addCircle(current.getBounds().centerX(), current.getBounds()
                        .centerY(), radius, Path.Direction.CW);

                int count = canvas.save();
                // The previous drawable is drawn outside the circle, and the current one inside
                // it.
                canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
                prev.draw(canvas);
                canvas.restoreToCount(count);

                count = canvas.save();
                canvas.clipPath(clipPath);
                current.draw(canvas);
                canvas.restoreToCount(count);
            } else {
                current.draw(canvas);
            }
        } else if (current != null) {
            current.draw(canvas);
        }
    }
}
