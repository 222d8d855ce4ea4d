/*
 * Renders receipt elements onto one Android bitmap. init builds a white RGB_565 bitmap from the
 * receipt size, scaled by the transform, and binds a Canvas to it. appendBitmap and appendText
 * then draw at their measured positions, scaled the same way. toData passes the result through the
 * inherited rotate, and destroy recycles it. The canvas and bitmap fields are shared by these
 * calls, so appends need a prior init with positive sizes. Paints come from AndroidPaintCache and
 * are shared with its other users.
 */
package com.sankuai.erp.print.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.bean.ReceiptTransform;
import com.sankuai.erp.core.bean.TextBlock;
import com.sankuai.erp.core.parser.generator.BitmapDataConverter;
import com.sankuai.erp.core.utils.ChinesePunctuation;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.v2.AndroidBitmap;

import java.util.Arrays;

public class AndroidBitmapDataConverter extends BitmapDataConverter {

    /**
     * Drawing surface bound to the bitmap in init; stays null until init gets positive sizes.
     */
    private Canvas canvas;

    /**
     * Target bitmap that the append methods draw into; toData returns it and destroy releases it.
     */
    private IBitmap bitmap;


    public AndroidBitmapDataConverter() {
        this(new ReceiptTransform());
    }


    public AndroidBitmapDataConverter(ReceiptTransform transform) {
        super(transform);
    }


    @Override
    public IBitmap toData() {
        // After destroy this field is null, so rotate receives null.
        return rotate(bitmap);
    }


    @Override
    public void appendBitmap(ReceiptImage bitmapElement, ReceiptLayout measureResult) {

        IBitmap iBitmap = bitmapElement.bitmap;
        if (iBitmap == null) {
            return;
        }
        // A fixed font of size 1 with unit scales and no typeface, used only to get a Paint for
        // drawBitmap; getPaint turns the missing typeface into monospace, giving the key
        // "11.01.0falsemonospace".
        PrintFont font = new PrintFont();
        font.fontSize = 1;
        font.xFontScale = 1;
        font.yFontScale = 1;
        font.bold = false;
        font.typeface = null;
        Paint paint = AndroidPaintCache.getPaint(font);

        // The cast requires an AndroidBitmap; any other IBitmap type throws ClassCastException.
        Bitmap nativeBitmap = ((AndroidBitmap) iBitmap).getBitmap();

        Matrix matrix = new Matrix();
        matrix.postScale(transform.scaleX, transform.scaleY);

        // Makes a filtered, scaled copy through the matrix, e.g. a 200x100 image with scales 2 and
        // 1 becomes 400x100.
        final Bitmap bitmap = Bitmap.createBitmap(nativeBitmap, 0, 0, nativeBitmap.getWidth(),
                nativeBitmap.getHeight(), matrix, true);
        canvas.drawBitmap(bitmap,
                ReceiptUitl.scaleFloor(measureResult.measuredContentX, transform.scaleX),
                ReceiptUitl.scaleFloor(measureResult.measuredContentY, transform.scaleY), paint);
    }

    @Override
    public void appendText(ReceiptText text, ReceiptLayout measureResult) {
        final PrintFont textFont = text.printFont;
        String content = text.content;

        if (StringUtil.isEmpty(content) || textFont == null) {
            return;
        }

        // Scales a copy so the element's own PrintFont stays unchanged; the combined scales select
        // their own cached Paint.
        PrintFont font = new PrintFont(textFont);
        font.xFontScale = ReceiptUitl.multiplyScale(textFont.xFontScale, transform.scaleX);
        font.yFontScale = ReceiptUitl.multiplyScale(textFont.yFontScale, transform.scaleY);
        Paint paint = AndroidPaintCache.getPaint(font);

        // The Paint is shared through the cache, so its colour is set on every call: enumColor 0
        // means black, any other value red.
        paint.setColor(text.enumColor == 0 ? Color.BLACK : Color.RED);
        // 反显模式
        if (text.reverse) {
            paint.setColor(text.enumColor == 0 ? Color.BLACK : Color.RED);
            // Fills the scaled content rectangle in the text colour, then switches the paint to
            // white so the text shows on the filled box.
            int left = ReceiptUitl.scaleFloor(measureResult.measuredContentX, transform.scaleX);
            int top = ReceiptUitl.scaleFloor(measureResult.measuredContentY, transform.scaleY);

            int right = ReceiptUitl.scaleFloor(measureResult.measuredContentX + measureResult.measuredContentWidth, transform.scaleX);
            int bottom = ReceiptUitl.scaleFloor(measureResult.measuredContentY + measureResult.measuredContentHeight, transform.scaleY);
            Rect rect = new Rect(left, top, right, bottom);
            canvas.drawRect(rect, paint);

            paint.setColor(Color.WHITE);
        }

        // Blocks are laid out with the unscaled element font and unscaled content X; each block's
        // X is scaled only when it is drawn.
        Iterable<TextBlock> contentBlocks = ChinesePunctuation.splitIntoBlocks(
                content, measureResult.measuredContentX, new AndroidTextMeasurer(), textFont
        );

        for (TextBlock block : contentBlocks) {
            // All blocks share one baseline, the content Y plus the font baseLine, scaled by
            // scaleY.
            canvas.drawText(
                    block.getContent(), ReceiptUitl.scaleFloor(block.getX(), transform.scaleX),
                    ReceiptUitl.scaleFloor(measureResult.measuredContentY + text.printFont.baseLine, transform.scaleY), paint
            );
        }
    }

    @Override
    public void destroy() {
        // The null check means repeated destroy calls recycle only once.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public void init(PrintReceiptParams receiptOptions, ReceiptInitParameter printParameter, int receiptWidth, int receiptHeight) {
        super.init(receiptOptions, printParameter, receiptWidth, receiptHeight);

        if (receiptWidth <= 0 || receiptHeight <= 0) {
            return;
        }

        // Width is scaled with scaleFloor and height with scaleCeil.
        int width = ReceiptUitl.scaleFloor(receiptWidth, transform.scaleX);
        int height = ReceiptUitl.scaleCeil(receiptHeight, transform.scaleY);

        canvas = new Canvas();

        // 先填充默认背景颜色
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, 0xFFFFFF);
        // A bitmap built from a pixel array is immutable, so a mutable RGB_565 copy is made for
        // the canvas.
        Bitmap tempBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565).copy(Bitmap.Config.RGB_565, true);

        bitmap = new AndroidBitmap(tempBitmap);
        canvas.setBitmap(tempBitmap);
    }

}
