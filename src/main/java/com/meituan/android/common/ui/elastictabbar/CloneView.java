/*
 * Copies another view's drawing by measuring itself to the target's measured size and calling the
 * target's draw on its own canvas, so the copy can be shown and moved apart from the original. The
 * target is set through setTargetView, and until one is set this behaves as a plain empty View.
 */
package com.meituan.android.common.ui.elastictabbar;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class CloneView extends View {
    private View targetView;

    public CloneView(Context context) {
        super(context);
    }

    /**
     * 设置需要clone的View，为空时不更新
     *
     * @param target 需要clone的View
     */
    public void setTargetView(View target) {
        if (null != target) {
            targetView = target;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //将宽高设置成target的宽高
        if (null != targetView) {
            // The target's measured size is read as it stands, so it is zero until the target has
            // been measured at least once.
            setMeasuredDimension(targetView.getMeasuredWidth(), targetView.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //调用draw方法，在自己的Canvas上重新绘制target，即：复制target所绘制的东西
        if (null != targetView) {
            targetView.draw(canvas);
        }
    }
}
