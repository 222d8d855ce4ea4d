package com.dianping.shield.component.entity;

/**
 * One scroll of a Shield page's list, as its scroll listeners report it: the content offset, the
 * fling velocity, the content and list sizes (px) and, where an anchor is set, the offset to it.
 */
public class ScrollEventBean {
    private final int contentOffsetX;
    private final int contentOffsetY;
    private final float velocityX;
    private final float velocityY;
    private final int contentWidth;
    private final int contentHeight;
    private final int scrollViewWidth;
    private final int scrollViewHeight;
    private final Integer anchorOffset;

    public ScrollEventBean(int contentOffsetX, int contentOffsetY, float velocityX, float velocityY,
                           int contentWidth, int contentHeight, int scrollViewWidth, int scrollViewHeight,
                           Integer anchorOffset) {
        this.contentOffsetX = contentOffsetX;
        this.contentOffsetY = contentOffsetY;
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.scrollViewWidth = scrollViewWidth;
        this.scrollViewHeight = scrollViewHeight;
        this.anchorOffset = anchorOffset;
    }

    public int getContentOffsetX() {
        return contentOffsetX;
    }

    public int getContentOffsetY() {
        return contentOffsetY;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getScrollViewWidth() {
        return scrollViewWidth;
    }

    public int getScrollViewHeight() {
        return scrollViewHeight;
    }

    /** The offset to the anchor, or null where none is set. */
    public Integer getAnchorOffset() {
        return anchorOffset;
    }
}
