/*
 * An ImageSpan that sizes the text line around its drawable and can draw the drawable centred on
 * that line. getSize sets the line's font metrics from the drawable bounds, and draw moves the
 * canvas according to the chosen alignment. The stored ImageSource and placeholder flag let
 * callers check whether this span may be swapped for a loaded image.
 */
package com.facebook.react.views.textinput;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.views.image.ImageSource;

public class CenterImageSpan extends ImageSpan {

  public static final int VERTICAL_ALIGNMENT_CENTER = 2;

  private final ImageSource imageSource;

  /**
   * True for the temporary span set before an image loads; setLoadedImageSpan only replaces spans
   * that have this flag set.
   */
  private final boolean placeholder;

  public CenterImageSpan(
      @NonNull Drawable drawable, int verticalAlignment,
      @Nullable ImageSource imageSource) {
    this(drawable, verticalAlignment, imageSource, false);
  }

  public CenterImageSpan(
      @NonNull Drawable drawable, int verticalAlignment,
      @Nullable ImageSource imageSource,
      boolean isPlaceholder) {
    super(drawable, verticalAlignment);
    this.imageSource = imageSource;
    this.placeholder = isPlaceholder;
  }

  @Override
  public void draw(
      @NonNull Canvas canvas, CharSequence text,
      int start, int end, float x,
      int top, int y, int bottom, @NonNull Paint paint) {
    Drawable b = getDrawable();
    canvas.save();
    FontMetricsInt fmi = paint.getFontMetricsInt();
    int transY = bottom - b.getBounds().bottom;
    if (mVerticalAlignment == ALIGN_BASELINE) {
      transY -= fmi.descent;
    } else if (mVerticalAlignment == VERTICAL_ALIGNMENT_CENTER) {
      // Centres the drawable on the midpoint of ascent and descent around baseline y. For example,
      // y=100, ascent=-20, descent=5 and drawable bottom 40 give (105+80)/2 - 20 = 72, so the
      // drawable covers 72..112 around 92.
      transY = (y + fmi.descent + y + fmi.ascent) / 2 - b.getBounds().bottom / 2;
    }

    canvas.translate(x, transY);
    b.draw(canvas);
    canvas.restore();
  }

  @Override
  public int getSize(
      @NonNull Paint paint, CharSequence text, int start,
      int end, FontMetricsInt fm) {
    Drawable d = getDrawable();
    Rect rect = d.getBounds();

    if (fm != null) {
      FontMetricsInt fmPaint = paint.getFontMetricsInt();
      int fontHeight = fmPaint.bottom - fmPaint.top;
      int halfDrHeight = (rect.bottom - rect.top) / 2;
      int quarterFontHeight = fontHeight / 4;

      // Splits the line height around the baseline. For example, a drawable height of 40 and a
      // font height of 20 give ascent -25 and descent 15, which makes a 40-pixel line.
      fm.ascent = -(halfDrHeight + quarterFontHeight);
      fm.top = fm.ascent;
      fm.bottom = halfDrHeight - quarterFontHeight;
      fm.descent = fm.bottom;
    }

    // The width is taken as rect.right, which equals the drawable's width only when its bounds
    // start at x 0, as MRNTextInputViewUtil sets them.
    return rect.right;
  }

  @Nullable
  public ImageSource getImageSource() {
    return imageSource;
  }

  public boolean isPlaceholder() {
    return placeholder;
  }
}
