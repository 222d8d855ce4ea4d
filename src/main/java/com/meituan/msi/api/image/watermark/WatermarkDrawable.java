/*
 * Draws a config's text as rotated, alternately offset rows across the drawable's bounds at low
 * alpha. Settings are copied from WaterMarkConfig in the constructor, and the Paint is set up
 * again on every draw.
 */
package com.meituan.msi.api.image.watermark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WatermarkDrawable extends Drawable {
    private final Paint paint;

    private final String text;
    private final int color;
    private final float textSize;
    private final float rotation;
    private final int alpha;

    public WatermarkDrawable(WaterMarkConfig config){
        this.text = config.getText();
        this.color = config.getTextColor();
        this.alpha = config.getAlpha();
        this.textSize = config.getTextSize();
        this.rotation = config.getRotation();
        this.paint = new Paint();
    }

    @Override
    public void draw(@NonNull Canvas canvas){
        // Treats right and bottom as width and height, which holds when the bounds start at the
        // origin.
        int maxWidth = getBounds().right;
        int maxHeight = getBounds().bottom;

        // Uses the diagonal so the rotated rows still cover the corners. Rows start at a tenth of
        // it and step by an eighth; e.g. 1080x1440 gives 1800, with rows at 180, 405 and so on up
        // to 1755.
        int maxLength = (int) Math.sqrt( maxWidth * maxWidth + maxHeight*maxHeight);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // A diagonal under 8 px would make the row step 0 and the loop endless, so drawing stops
        // instead.
        if (text == null || maxLength / 8 <= 0) {
            return;
        }
        float textWidth = paint.measureText(text);
        if (textWidth <= 0) {
            return;
        }
        int count = 0;

        //清除画布上面之前的内容
        canvas.drawColor(Color.TRANSPARENT);
        //旋转角度
        canvas.save();
        canvas.rotate(rotation);
        //竖的方向
        for(int positionY = maxLength / 10 ; positionY <= maxLength; positionY += maxLength / 8){
            //通过某一行间隔 计算起点x的位置
            float positionX = -maxWidth + (count++ % 2)* textWidth;
            //横向的位置
            while(positionX < maxWidth){
                canvas.drawText(text, positionX, positionY, paint);
                positionX += (textWidth * 2.5);
            }
        }
        canvas.restore();
    }

    @Override
    public int getOpacity(){
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and colour filter requests are ignored; opacity comes only from the config's alpha.
     */
    @Override
    public void setAlpha(int alpha){

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter){

    }

}
