/*
 * Counts map gestures over one logging period and renders them as a compact timestamped string.
 * The inUse flag links reset and toString. The constructor's reset marks the bean in use and
 * clears it. Setters then fill in counts, and a toString that builds a string marks the bean free
 * again, so that only the next reset clears the counters. While inUse is still true, reset does
 * nothing, so counts are never wiped before they have been emitted.
 */
package com.sankuai.meituan.mapsdk.core.utils;

import androidx.annotation.Nullable;

import com.sankuai.meituan.mapsdk.mapcore.utils.Utils;

public class MapGestureLogBean {
    /**
     * Volatile so that a change made by toString on one thread is seen by reset on another. It is
     * true from reset until toString has built a string.
     */
    public volatile boolean inUse = false;
    public int scaleCount;
    public int moveCount;
    public int clickCount;
    public int doubleTapCount;
    public int longPressCount;
    public int flingCount;
    public int rotateCount;
    public int tiltCount;
    public int tagType;
    public String tagValue;

    public MapGestureLogBean() {
        reset();
    }

    /**
     * Does nothing while the previous counts have not been emitted. A toString that returns null
     * early leaves the flag set, so the counters keep their values too.
     */
    public void reset() {
        if (inUse) {
            return;
        }
        inUse = true;
        scaleCount = 0;
        moveCount = 0;
        clickCount = 0;
        doubleTapCount = 0;
        longPressCount = 0;
        flingCount = 0;
        rotateCount = 0;
        tiltCount = 0;
        tagType = 0;
        tagValue = null;
    }

    public void setTag(int type, String value) {
        tagType = type;
        tagValue = value;
    }

    @Override
    @Nullable
    public String toString() {
        // The sum leaves out scaleCount and moveCount, so a bean with only scales or moves returns
        // null and stays in use. For example, scale 3 and move 2 with nothing else gives null.
        int sum = clickCount + doubleTapCount + longPressCount + flingCount + rotateCount + tiltCount + tagType;
        if (sum == 0) {
            return null;
        }
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(Utils.getTimestamp());//时间戳
            builder.append("{");
            // Worked example: tag 2("a"), scale 3, click 1, move 4, tilt 2 gives the timestamp
            // followed by {2(a),3[1]4,2}.
            if (tagType != 0) {
                builder.append(tagType).append("(").append(tagValue).append(")").append(",");//类型(标签)
            }
            if (scaleCount != 0) {
                builder.append(scaleCount).append("[");//缩放次数
            }
            if (clickCount != 0) {
                builder.append(clickCount).append(",");//点击次数
            }
            if (doubleTapCount != 0) {
                builder.append(doubleTapCount).append(",");//双击次数
            }
            if (longPressCount != 0) {
                builder.append(longPressCount).append(",");//长按次数
            }
            if (flingCount != 0) {
                builder.append(flingCount).append(",");//惯性滑动次数
            }
            if (rotateCount != 0) {
                builder.append(rotateCount).append(",");//旋转次数
            }
            if (moveCount != 0) {
                // Drops the comma left by the last bracketed count, so the bracket closes cleanly,
                // as in 3[1]4 rather than 3[1,]4.
                if(builder.charAt(builder.length() - 1) == ','){
                    builder.deleteCharAt(builder.length() - 1);
                }
                builder.append("]").append(moveCount).append(",");//移动次数
            }
            if (tiltCount != 0) {
                builder.append(tiltCount);//倾斜次数
            }
            // Trims the trailing comma left when tiltCount is zero, as in {1,]4} becoming {1]4}.
            if(builder.charAt(builder.length() - 1) == ','){
                builder.deleteCharAt(builder.length() - 1);
            }
            builder.append("}");
            // The bean is freed only here, after a string is built, so the next reset may clear
            // the counts.
            inUse = false;
            return builder.toString();
        }catch (Exception e){
        }
        // On an exception inUse stays true, so the counts survive until a later toString succeeds.
        return null;
    }

    public void setTiltCount(int tiltCount) {
        this.tiltCount = tiltCount;
    }

    public void setRotateCount(int rotateCount) {
        this.rotateCount = rotateCount;
    }

    public void setFlingCount(int flingCount) {
        this.flingCount = flingCount;
    }

    public void setLongPressCount(int longPressCount) {
        this.longPressCount = longPressCount;
    }

    public void setDoubleTapCount(int doubleTapCount) {
        this.doubleTapCount = doubleTapCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setScaleCount(int scaleCount) {
        this.scaleCount = scaleCount;
    }

    /**
     * Like the other setters, this replaces the count rather than adding to it.
     */
    public void setMoveCount(int moveCount) {
        this.moveCount = moveCount;
    }
}
