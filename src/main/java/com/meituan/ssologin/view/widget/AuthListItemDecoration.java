/*
 * Gives list items a 12dp top gap and side insets that alternate with adapter position: even
 * positions get 20dp left and 6dp right, and odd positions the mirror.
 */
package com.meituan.ssologin.view.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.ssologin.utils.Utils;

public class AuthListItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        try {
            // A detached view reports NO_POSITION (-1), and -1 % 2 is -1 in Java, so it takes the
            // odd branch. If two items share a row with the even one on the left, the outer edges
            // get 20dp and the gap between them totals 12dp. Any exception leaves the offsets set
            // by super.
            int position = parent.getChildAdapterPosition(view);
            if (position % 2 == 0) {
                outRect.top = (int) Utils.dpToPxFromContext(view.getContext(), 12.0F);
                outRect.left = (int) Utils.dpToPxFromContext(view.getContext(), 20.0F);
                outRect.right = (int) Utils.dpToPxFromContext(view.getContext(), 6.0F);
                outRect.bottom = (int) Utils.dpToPxFromContext(view.getContext(), 0.0F);
            } else {
                outRect.top = (int) Utils.dpToPxFromContext(view.getContext(), 12.0F);
                outRect.left = (int) Utils.dpToPxFromContext(view.getContext(), 6.0F);
                outRect.right = (int) Utils.dpToPxFromContext(view.getContext(), 20.0F);
                outRect.bottom = (int) Utils.dpToPxFromContext(view.getContext(), 0.0F);
            }
        } catch (Throwable throwable) {
        }
    }
}
