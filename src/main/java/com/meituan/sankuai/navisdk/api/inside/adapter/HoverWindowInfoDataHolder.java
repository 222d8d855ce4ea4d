/*
 * Static, process-wide hover-window state that CalculateRouteListenerImpl updates on route events.
 * A route error shows the window only when the status code is not 10111 and the source code is 1.
 * For example, (5, 1) gives true and (10111, 1) gives false. A start of type 1, 31 or 4 leaves the
 * flag as it was, and any other type shows it. Success always hides it.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter;

import com.meituan.sankuai.map.navi.naviengine.model.HoverWindowInfo;

public class HoverWindowInfoDataHolder {

    private static HoverWindowInfo hoverWindowInfo;
    private static boolean hoverWindowShown;

    /**
     * Clears both the stored info and the shown flag.
     */
    public static void reset() {
        hoverWindowInfo = null;
        hoverWindowShown = false;
    }

    public static HoverWindowInfo getHoverWindowInfo() {
        return hoverWindowInfo;
    }

    public static boolean isHoverWindowShown() {
        return hoverWindowShown;
    }

    public static void updateOnRouteError(int statusCode, int keyMsgCode) {
        setHoverWindowShown(statusCode != 10111 && keyMsgCode == 1);
    }

    public static void updateOnRouteStart(int type) {
        switch (type) {
            case 1:
            case 31:
            case 4:
                break;
            default:
                setHoverWindowShown(true);
                break;
        }
    }

    public static void updateOnRouteSuccess(int keyMsgCode) {
        // The argument is ignored; every success hides the window.
        setHoverWindowShown(false);
    }

    private static void setHoverWindowShown(boolean hoverWindowShown) {
        HoverWindowInfoDataHolder.hoverWindowShown = hoverWindowShown;
    }

    public static void setHoverWindowInfo(HoverWindowInfo hoverWindowInfo) {
        HoverWindowInfoDataHolder.hoverWindowInfo = hoverWindowInfo;
    }

}
