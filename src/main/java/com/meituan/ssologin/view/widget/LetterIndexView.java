/*
 * A vertical strip that draws a list of index strings in equal slots and reports which one the
 * finger moves over. onSizeChanged divides the height into 27 slots and centres the list
 * vertically through topOffset. setIndexList recomputes that offset for a new list, and
 * onTouchEvent maps a touch y back to a slot with the same values. A letter is reported only on
 * move events, and release or cancel reports onCancel.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.ssologin.R;
import com.meituan.ssologin.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LetterIndexView extends View {
    private Paint paint;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float itemHeight = 0;
    private float topOffset = 0;
    private List<String> indexList = new ArrayList<>();
    private OnLetterListener letterListener;

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public LetterIndexView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    /**
     * This is the height of the string's tight bounds, not the font's line height, so letters with
     * and without descenders measure differently.
     */
    private float getTextHeight(String character) {
        Rect rect = new Rect();
        paint.getTextBounds(character, 0, character.length(), rect);
        return rect.height();
    }

    private float getTextWidth(String character) {
        Rect rect = new Rect();
        paint.getTextBounds(character, 0, character.length(), rect);
        return rect.width();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setTextSize(Utils.spToPx(14, getResources().getDisplayMetrics()));
        paint.setColor(getResources().getColor(R.color.color_333333));
    }

    public void setIndexList(List<String> indexList) {
        this.indexList = indexList;
        // Uses the current size; if this runs before the view is sized, viewHeight and itemHeight
        // are 0 and onSizeChanged recomputes the offset later. The caller's list itself is stored.
        topOffset = (viewHeight - itemHeight * indexList.size()) / 2;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (indexList.isEmpty()) {
            return;
        }

        if (canvas != null) {
            for (int i = 0; i < indexList.size(); i++) {
                String character = indexList.get(i);
                float x = viewWidth / 2.0F - getTextWidth(character) / 2;
                // x centres the text's bounding width in the view; y puts the baseline half the
                // text height below the middle of slot i, which roughly centres letters without
                // descenders.
                float y = itemHeight / 2 + getTextHeight(character) / 2 + itemHeight * i + topOffset;
                canvas.drawText(character, x, y, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The slot height is fixed whatever the list size, so a shorter list leaves equal space
        // above and below; with more than 27 entries topOffset goes negative and entries run past
        // the edges.
        itemHeight = viewHeight / 27.0f;
        // Example: height 540 gives itemHeight 20, and with 10 entries topOffset is (540 - 200) /
        // 2 = 170.
        topOffset = (viewHeight - itemHeight * indexList.size()) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN only reaches default, so a tap without movement reports onCancel on release
        // but never a letter. Returning true keeps the following events coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Continuing the example, y = 215 gives (215 - 170) / 20 = 2.25, index 2. The cast
                // truncates toward zero, so y from 151 to 170 yields -0.95 to 0, becomes 0 and
                // selects the first entry.
                int index = (int) ((event.getY() - topOffset) / itemHeight);
                if (index >= 0 && index < indexList.size()) {
                    if (letterListener != null) {
                        letterListener.onLetterSelected(indexList.get(index));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (letterListener != null) {
                    letterListener.onCancel();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (letterListener != null) {
                    letterListener.onCancel();
                }
            default:
                break;
        }
        return true;
    }

    public void setOnLetterListener(OnLetterListener listener) {
        this.letterListener = listener;
    }

    public interface OnLetterListener {
        void onLetterSelected(String letter);

        void onCancel();
    }
}
