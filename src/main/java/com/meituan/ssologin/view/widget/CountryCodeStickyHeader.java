/*
 * Draws letter headers over a grouped RecyclerView of country codes, with the header of the
 * topmost visible group pinned to the top edge and pushed up by the next group. A group is a run
 * of consecutive items sharing one getPyFirst key, looked up in countryCodes by adapter position,
 * so the list must follow the adapter's order. getItemOffsets reserves headerHeight above the
 * first item of each group, and onDrawOver paints the bar and its letter into that space or at the
 * top edge.
 */
package com.meituan.ssologin.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.ssologin.R;
import com.meituan.ssologin.entity.CountryCode;
import com.meituan.ssologin.utils.Utils;

import java.util.List;

public class CountryCodeStickyHeader extends RecyclerView.ItemDecoration {
    private Context context;
    private List<? extends CountryCode> countryCodes;
    private Paint textPaint;
    private Paint backgroundPaint;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int headerHeight = 0;
    private float textPadding = 0;

    public CountryCodeStickyHeader(Context context, List<? extends CountryCode> countryCodes) {
        this.context = context;
        this.countryCodes = countryCodes;
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        backgroundPaint.setColor(context.getResources().getColor(R.color.country_bg));

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(context.getResources().getColor(R.color.color_333333));
        textPaint.setTextSize(Utils.intToDpPx(18, context.getResources().getDisplayMetrics()));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Headers are 36dp tall, their text is inset 16dp from the left and drawn at an 18dp text
        // size.
        headerHeight = (int) Utils.intToDpPx(36, context.getResources().getDisplayMetrics());
        textPadding = Utils.intToDpPx(16, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Views being removed can report NO_POSITION, and they get no offset.
        int pos = parent.getChildAdapterPosition(view);
        if (pos != RecyclerView.NO_POSITION && (pos == 0 || isGroupStart(pos))) {
            outRect.top = headerHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        try {
            int totalCount = state.getItemCount();
            float left = parent.getLeft() + parent.getPaddingLeft();
            float right = parent.getRight() - parent.getPaddingRight();
            // Starting empty makes the first visible child always draw a header, the pinned one;
            // later children draw one only when their key differs from the child before.
            String lastGroupKey = "";
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                int childPos = parent.getChildAdapterPosition(view);
                String currentKey = countryCodes.get(childPos).getPyFirst();

                // Items with an empty key draw no header but still become lastGroupKey.
                if (!currentKey.isEmpty() && !currentKey.equals(lastGroupKey)) {
                    int viewBottom = view.getBottom();
                    // The bar's bottom edge follows the child's top but never goes above
                    // headerHeight, which pins the header at the top of the list.
                    float textYPos = Math.max(headerHeight, view.getTop());
                    // The last item of a group pushes its header up
                    if (childPos + 1 < totalCount) {
                        // Example: headerHeight 108 and a child with top -40 and bottom 70 that
                        // ends its group; textYPos starts at 108 and, since 70 < 108, drops to 70,
                        // so the bar spans -38 to 70.
                        String nextGroupKey = countryCodes.get(childPos + 1).getPyFirst();
                        if (!currentKey.equals(nextGroupKey) && viewBottom < textYPos) {
                            textYPos = viewBottom;
                        }
                    }
                    c.drawRect(left, textYPos - headerHeight, right, textYPos, backgroundPaint);

                    final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                    // Centres the text vertically: marginY is half the height the font box leaves
                    // free, and the baseline sits marginY plus the descent (fontMetrics.bottom)
                    // above the bar's bottom edge.
                    float marginY = (headerHeight - (fontMetrics.bottom - fontMetrics.top)) / 2;
                    c.drawText(currentKey, left + textPadding, textYPos - marginY - fontMetrics.bottom, textPaint);
                }

                lastGroupKey = currentKey;
            }
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    /**
     * Compares the keys at pos and pos - 1; equals is called on the key at pos, so that key must
     * not be null.
     */
    private boolean isGroupStart(int pos) {
        if (pos == 0) {
            return true;
        }
        String preGroupKey = countryCodes.get(pos - 1).getPyFirst();
        String groupKey = countryCodes.get(pos).getPyFirst();
        return !groupKey.equals(preGroupKey);
    }
}
