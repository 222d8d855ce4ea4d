/*
 * Draws a filled rounded-rectangle shadow for a view from the params stored by setViewParam, and
 * lets that shadow reach outside the view by turning off child clipping on its parent.
 */
package com.dianping;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picasso.PicassoCanvasClipper;
import com.dianping.picasso.model.params.PicassoModelParams;

public class PicassoImageCanvasClipper extends PicassoCanvasClipper {

    @Override
    public void drawShadow(Canvas canvas, View view) {
        // Nothing is drawn until setViewParam has supplied params, or while the shadow opacity
        // isn't positive.
        if (mParams == null || !(mParams.sdOpacity > 0)) return;
        Paint p = new Paint();
        p.setColor(mParams.borderColor);
        p.setStrokeWidth(mParams.borderWidth);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setShadowLayer(mParams.sdRadius, mParams.sdOffsetX, mParams.sdOffsetY, mParams.sdColor);
        RectF rectF = new RectF(0, 0, mParams.width, mParams.height);
        // The corner radius grows by half the border width, e.g. radius 8 with border 4 gives 10.
        canvas.drawRoundRect(rectF, mParams.cornerRadius + (mParams.borderWidth / 2), mParams.cornerRadius + (mParams.borderWidth / 2), p);
    }

    @Override
    public void setViewParam(View view, PicassoModelParams params) {
        mParams = params;
        setCornerPath();
        // Child clipping is switched off only for a shadow with positive opacity and a ViewGroup
        // parent, and it is not switched back on here.
        if (mParams.sdOpacity > 0 && view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.setClipChildren(false);
        }
    }
}
