/*
 * String tags that PCSCallback passes with a dispatched result to mark it as intermediate, final,
 * a failure or an action event.
 */
package com.dianping.picassocontroller.bridge;

public class CallBackConstants {

    public static final String SUCCESS_NEXT = "success_next";

    public static final String FAIL = "fail";

    public static final String ACTION = "action";

    public static final String SUCCESS_COMPLETE = "success_complete";

    public static final String REQUESTING = "requesting";
}
