package com.dianping.picasso;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.dianping.picasso.model.params.PicassoModelParams;

/**
 * Clips a view's drawing to its rounded corners and draws its shadow, from the view's model params.
 * Without params it leaves the drawing as it is.
 */
public class PicassoCanvasClipper {

    /** A view that draws through a clipper. */
    public interface Clippable {
        PicassoCanvasClipper getClipper();
    }

    protected PicassoModelParams mParams;
    protected Path mCornerPath;

    public void setViewParam(View view, PicassoModelParams params) {
        mParams = params;
        setCornerPath();
    }

    /**
     * The rounded-rect path of the view's bounds, or none when it has no corner radius.
     */
    protected void setCornerPath() {
        if (mParams == null || !(mParams.cornerRadius > 0)) {
            mCornerPath = null;
            return;
        }
        mCornerPath = new Path();
        mCornerPath.addRoundRect(new RectF(0, 0, mParams.width, mParams.height),
                mParams.cornerRadius, mParams.cornerRadius, Path.Direction.CW);
    }

    public void clip(Canvas canvas, View view) {
        if (mCornerPath != null) {
            canvas.clipPath(mCornerPath);
        }
    }

    /**
     * The shadow of the view's rounded rect, in the shadow colour at its opacity; none when the opacity is zero.
     */
    public void drawShadow(Canvas canvas, View view) {
        if (mParams == null || !(mParams.sdOpacity > 0)) return;
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setColor(Color.TRANSPARENT);
        int alpha = Math.round(Math.min(1f, mParams.sdOpacity) * 255);
        int color = (alpha << 24) | (mParams.sdColor & 0xFFFFFF);
        p.setShadowLayer(mParams.sdRadius, mParams.sdOffsetX, mParams.sdOffsetY, color);
        canvas.drawRoundRect(new RectF(0, 0, mParams.width, mParams.height),
                mParams.cornerRadius, mParams.cornerRadius, p);
    }
}
