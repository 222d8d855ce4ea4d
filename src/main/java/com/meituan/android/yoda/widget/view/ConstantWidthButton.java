/*
 * Button that locks its width after its first layout: a posted task writes the laid-out pixel
 * width into its layout params, so later layouts keep that width instead of adapting to new text.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;

public class ConstantWidthButton extends BaseButton {

    /**
     * Set before posting, so only the first onLayout schedules the task.
     */
    private boolean widthFixed = false;

    public ConstantWidthButton(Context context) {
        super(context);
    }

    public ConstantWidthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstantWidthButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!widthFixed) {
            widthFixed = true;
            post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the current layout pass; the params are changed without
                    // requestLayout, so the fixed width takes effect on the next layout pass.
                    getLayoutParams().width = getWidth();
                }
            });
        }
    }
}
