package com.sankuai.meituan.mapsdk.core.widgets;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.Gravity;

/**
 * An image the renderer draws over the map at a fixed place on screen (compass, logo, scale): its
 * corner (gravity) and margins place it, its anchor, alpha and rotation are drawn with it, and a
 * click on it reaches its listener through the {@link ScreenUIManager}.
 */
public class ScreenUI {
    public final ScreenUIManager manager;
    public int id;
    public Bitmap bitmap;
    public float alpha = 1f;
    public float anchorU;
    public float anchorV;
    public float rotation;
    /** 0: fixed, 1: turns with the map's bearing. */
    public int rotateMode;
    public int gravity = Gravity.LEFT | Gravity.TOP;
    public int[] margins = new int[]{0, 0, 0, 0};
    public boolean removed;
    public ScreenUIManager.OnScreenUIClickedListener clickListener;

    public ScreenUI(ScreenUIManager manager) {
        this.manager = manager;
        this.id = manager.add(this);
    }

    /** Where the image's anchor stands on the surface. */
    public PointF getScreenPosition() {
        int width = manager.getSurfaceWidth();
        int height = manager.getSurfaceHeight();
        int w = bitmap != null ? bitmap.getWidth() : 0;
        int h = bitmap != null ? bitmap.getHeight() : 0;
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float left;
        if (horizontal == Gravity.RIGHT) {
            left = width - margins[2] - w;
        } else if (horizontal == Gravity.CENTER_HORIZONTAL) {
            left = (width - w) / 2f + margins[0] - margins[2];
        } else {
            left = margins[0];
        }
        float top;
        if (vertical == Gravity.BOTTOM) {
            top = height - margins[3] - h;
        } else if (vertical == Gravity.CENTER_VERTICAL) {
            top = (height - h) / 2f + margins[1] - margins[3];
        } else {
            top = margins[1];
        }
        return new PointF(left + anchorU * w, top + anchorV * h);
    }

    /** Where the image is drawn on the surface, or null while it is not drawn. */
    public RectF getBounds() {
        if (removed || bitmap == null || alpha <= 0) {
            return null;
        }
        PointF p = getScreenPosition();
        float left = p.x - anchorU * bitmap.getWidth();
        float top = p.y - anchorV * bitmap.getHeight();
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setImage(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        invalidate();
    }

    public void setAlpha(Float alpha) {
        setAlpha(alpha != null ? alpha.floatValue() : 0f);
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
        invalidate();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setRotateMode(int rotateMode) {
        this.rotateMode = rotateMode;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    public void setPosition(int[] margins, int gravity) {
        if (margins != null && margins.length >= 4) {
            this.margins = margins.clone();
        }
        this.gravity = gravity;
        invalidate();
    }

    /** Moves the image; false when nothing changed. */
    public boolean updatePosition(int[] margins, int gravity) {
        if (this.gravity == gravity && margins != null && java.util.Arrays.equals(this.margins, margins)) {
            return false;
        }
        setPosition(margins, gravity);
        return true;
    }

    public void setOnClickListener(ScreenUIManager.OnScreenUIClickedListener listener) {
        this.clickListener = listener;
    }

    /** Asks the renderer to draw the image again. */
    public void invalidate() {
        if (!removed) {
            manager.update(this);
        }
    }

    public void refresh() {
        invalidate();
    }

    public void remove() {
        if (!removed) {
            removed = true;
            manager.remove(this);
        }
    }

    public void release() {
        remove();
        bitmap = null;
    }
}
