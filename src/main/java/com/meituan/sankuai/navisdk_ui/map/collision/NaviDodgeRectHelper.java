/*
 * Splits the screen around a dodge rectangle into up to four free strips: full-width strips above
 * and below, and left and right bands limited to the rectangle's own vertical span, each one pixel
 * clear of it. Example: on a 1080x2340 screen, a dodge rect of (100,500,900,1500) gives
 * (0,0,1080,499), (0,1501,1080,2340), (0,500,99,1500) and (901,500,1080,1500).
 */
package com.meituan.sankuai.navisdk_ui.map.collision;

import android.graphics.Rect;

import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;

import java.util.ArrayList;
import java.util.List;

/**
 * 给定矩形在屏幕内四周的矩形区域
 */
public class NaviDodgeRectHelper {

    /**
     * 获取给定矩形在屏幕内四周的矩形
     * @param dodgeRect 需要避让的bound
     * @return 上、下、左、右中有效的bound区域
     */
    public static List<Rect> getSurroundingRects(Rect dodgeRect) {
        if (dodgeRect == null)
            return null;
        List<Rect> result = new ArrayList<>();

        //顶部区域
        Rect upRect = new Rect();
        upRect.left = 0;
        upRect.top = 0;
        upRect.right = PhoneUtils.getScreenWidth(UIAbbr.getAppContext());
        // A dodge top of 0 makes this bottom -1, so the top strip is dropped.
        upRect.bottom = dodgeRect.top - 1;
        if (isValidRect(upRect)) {
            result.add(upRect);
        }

        //底部区域
        Rect downRect = new Rect();
        downRect.left = 0;
        downRect.top = dodgeRect.bottom + 1;
        downRect.right = PhoneUtils.getScreenWidth(UIAbbr.getAppContext());
        downRect.bottom = PhoneUtils.getScreenHeight(UIAbbr.getAppContext());
        if (isValidRect(downRect)) {
            result.add(downRect);
        }

        //左侧区域
        Rect leftRect = new Rect();
        leftRect.left = 0;
        leftRect.top = dodgeRect.top;
        leftRect.right = dodgeRect.left - 1;
        leftRect.bottom = dodgeRect.bottom;
        if (isValidRect(leftRect)) {
            result.add(leftRect);
        }

        //右侧区域
        Rect rightRect = new Rect();
        rightRect.left = dodgeRect.right + 1;
        rightRect.top = dodgeRect.top;
        rightRect.right = PhoneUtils.getScreenWidth(UIAbbr.getAppContext());
        rightRect.bottom = dodgeRect.bottom;
        if (isValidRect(rightRect)) {
            result.add(rightRect);
        }
        return result;
    }

    /**
     * Only inverted rects are rejected; zero width or height passes, unlike
     * DodgeRectHelper.isValidRect, which rejects only all-zero rects.
     */
    public static boolean isValidRect(Rect rect) {
        if (rect == null)
            return false;
        if (rect.right - rect.left < 0 || rect.bottom - rect.top < 0)
            return false;
        return true;
    }
}
