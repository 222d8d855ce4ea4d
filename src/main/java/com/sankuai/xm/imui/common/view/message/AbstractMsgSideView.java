/*
 * Base layout for the views placed beside a chat message, covering status, avatar, receipt,
 * nickname and extras. A message is bound with setMessage. dispatchUpdate then calls the update
 * hooks selected by a bit mask, and each hook is an empty default for subclasses to override.
 * onMeasure shrinks a wrap_content side view to the extent of its visible children instead of the
 * size RelativeLayout would give.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * 消息item的左右布局view基类，自定义开发可以继承这几个View
 */
public abstract class AbstractMsgSideView extends RelativeLayout implements IMsgSideView {
    /**
     * Each MODE value is one bit tested in dispatchUpdate; the FLAG values reuse those bits and
     * combine them, FLAG_LEFT 3 as 1|2, FLAG_MIDDLE 12 as 4|8, FLAG_BOTTOM 48 as 16|32 and
     * FLAG_OUTER 60 as 4|8|16|32.
     */
    public static final int FLAG_AVATAR = 2;
    public static final int FLAG_BOTTOM = 48;
    public static final int FLAG_CONTENT = 32;
    public static final int FLAG_EXTRA = 16;
    public static final int FLAG_LEFT = 3;
    public static final int FLAG_MIDDLE = 12;
    public static final int FLAG_NICK_NAME = 8;
    public static final int FLAG_OUTER = 60;
    public static final int FLAG_RECEIPT = 4;
    public static final int FLAG_STATUS = 1;
    public static final int MODE_AVATAR = 2;
    public static final int MODE_EXTRA = 16;
    public static final int MODE_NICK_NAME = 8;
    public static final int MODE_RECEIPT = 4;
    public static final int MODE_STATUS = 1;
    /**
     * As a mode, -1 has every bit set, so dispatchUpdate runs all five hooks.
     */
    public static final int NONE = -1;
    @Deprecated
    protected UIMessage message;

    public AbstractMsgSideView(Context context) {
        this(context, null);
    }

    @CallSuper
    public final void dispatchUpdate(UIMessage message, int mode) {
        if (hasFlag(mode, 1)) {
            updateStatus(message);
        }
        if (hasFlag(mode, 2)) {
            updateAvatar(message);
        }
        if (hasFlag(mode, 4)) {
            updateReceipt(message);
        }
        if (hasFlag(mode, 8)) {
            updateNickName(message);
        }
        if (hasFlag(mode, 16)) {
            updateExtra(message);
        }
    }

    @Override // android.widget.RelativeLayout, android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        // super runs first so every child has a measured size to read below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact spec keeps super's size.
        boolean wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT && View.MeasureSpec.getMode(widthMeasureSpec) != View.MeasureSpec.EXACTLY;
        boolean wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT && View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY;
        // For wrap_content, size to the largest visible child including margins and padding
        if (wrapWidth || wrapHeight) {
            int maxHeight = 0;
            int maxWidth = 0;
            for (int index = 0; index < getChildCount(); index++) {
                View childAt = getChildAt(index);
                // GONE children are skipped, and children with zero measured size don't count.
                if (childAt.getVisibility() != View.GONE) {
                    // The cast assumes each child carries RelativeLayout params.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) childAt.getLayoutParams();
                    if (childAt.getMeasuredHeight() > 0) {
                        int measuredHeight = childAt.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
                        if (measuredHeight > maxHeight) {
                            maxHeight = measuredHeight;
                        }
                    }
                    if (childAt.getMeasuredWidth() > 0 && (measuredWidth = childAt.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin) > maxWidth) {
                        maxWidth = measuredWidth;
                    }
                }
            }
            // Example: a 40 px child with 4 px top and bottom margins measures 48, and 6 px top
            // and bottom padding make 60; a dimension that is not wrap_content, or has no sized
            // child, keeps super's value.
            if (maxHeight > 0 && wrapHeight) {
                maxHeight += getPaddingTop() + getPaddingBottom();
            } else {
                maxHeight = getMeasuredHeight();
            }
            if (maxWidth > 0 && wrapWidth) {
                maxWidth += getPaddingLeft() + getPaddingRight();
            } else {
                maxWidth = getMeasuredWidth();
            }
            // If either result is still zero, super's measurement stands unchanged.
            if (maxWidth > 0 && maxHeight > 0) {
                setMeasuredDimension(maxWidth, maxHeight);
            }
        }
    }

    @Override // com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void updateStatus(UIMessage message) {
    }

    @Override // com.sankuai.xm.imui.common.view.message.IMsgSideView
    @CallSuper
    public void setMessage(UIMessage message) {
        this.message = message;
    }

    @Override // com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void updateAvatar(UIMessage message) {
    }

    @Override // com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void updateReceipt(UIMessage message) {
    }

    /**
     * True only when all bits of flag are set in mode.
     */
    boolean hasFlag(int mode, int flag) {
        return (mode & flag) == flag;
    }

    protected UIMessage getMessage() {
        return this.message;
    }

    protected void updateExtra(UIMessage message) {
    }

    protected void updateNickName(UIMessage message) {
    }

    public AbstractMsgSideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AbstractMsgSideView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
