/*
 * Android Paint subclass for canvas drawing that keeps the caller's requested color apart from the
 * color actually applied, whose alpha is scaled by a separate factor, and rebuilds the typeface
 * from a stored family and weight. setColor, setAlphaFactor and reset keep the stored color and
 * factor consistent with each other, and clonePaint copies a chosen set of properties into a fresh
 * instance.
 */
package com.meituan.msi.api.component.canvas.view;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.meituan.msi.util.ReflectUtil;

public class MsiPaint extends Paint {
    public PaintPadding padding = PaintPadding.NORMAL;

    /**
     * Factor multiplied into the requested alpha; with a stored color of 0x80FF0000 and a factor
     * of 0.5, the applied alpha is (int)(128 * 0.5) = 64, giving 0x40FF0000.
     */
    private float alpha = getAlpha() / 255f;
    /**
     * Color as last requested, before the factor is applied.
     */
    private int color = getColor();

    private String fontFamily;
    private int fontWeight;

    public enum PaintPadding {
        NORMAL,
        TOP,
        BOTTOM,
        MIDDLE
    }

    public final MsiPaint clonePaint() {
        MsiPaint paint = new MsiPaint();
        paint.setColor(this.getColor());
        paint.setFlags(this.getFlags());
        paint.setDither(this.isDither());

        Shader shader = getShader();
        if (shader != null) {
            // If reflection returns a Shader, the clone gets that copy; otherwise both paints
            // share the same shader object.
            Object copy = ReflectUtil.invokeMethod(Shader.class, "copy", shader, new Class[0], new Object[0]);
            paint.setShader(copy instanceof Shader ? (Shader) copy : shader);
        }

        paint.setStrokeJoin(this.getStrokeJoin());
        paint.setStrokeMiter(this.getStrokeMiter());
        paint.setStrokeWidth(this.getStrokeWidth());
        paint.setStrokeCap(this.getStrokeCap());
        paint.setStyle(this.getStyle());
        paint.setTextSize(this.getTextSize());
        paint.setTextAlign(this.getTextAlign());
        paint.setTypeface(this.getTypeface());
        paint.padding = this.padding;
        return paint;
    }

    public final void setAlphaFactor(float alpha) {
        this.alpha = alpha;
        // Reapplies the stored unscaled color so the new factor scales the requested alpha, not
        // one that was already scaled.
        setColor(this.color);
    }

    public final void setFontWeight(int fontWeight) {
        this.fontWeight = fontWeight;
        // Both font setters rebuild the typeface from the two stored fields, so they may be called
        // in either order.
        this.setTypeface(Typeface.create(fontFamily, fontWeight));
    }

    public final void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        this.setTypeface(Typeface.create(fontFamily, fontWeight));
    }

    @Override
    public final void reset() {
        padding = PaintPadding.NORMAL;
        super.reset();
        // Read after super.reset so the factor and stored color describe the reset paint.
        alpha = getAlpha() / 255f;
        color = getColor();
    }

    // Keeps the requested color and scales its alpha channel by the alpha factor
    @Override
    public final void setColor(int color) {
        this.color = color;
        super.setColor(
                (color & 0x00FFFFFF) |
                        (((int) (Color.alpha(color) * this.alpha) & 0xFF) << 24));
    }
}
