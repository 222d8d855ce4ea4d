/*
 * Static shortcuts that build a tag map holding an error message, sometimes with an error code or
 * a navigating flag, and send it through NaviRaptor.reportWithParams. Each report therefore still
 * passes through prefixing and the upload limit. The string fields are the tag names these methods
 * and other reporters use.
 */
package com.meituan.sankuai.navisdk.infrastructure.report;

import com.meituan.sankuai.navisdk.api.inside.Navigator;

import java.util.HashMap;
import java.util.Map;

public class RaptorHelper {

    public static final String BUNDLE_NAME = "bundleName";
    public static final String DD_VERSION = "ddVersion";
    public static final String NAVIGATING = "navigating";//是否导航中


    public static final String ERR_MSG = "errMsg";
    public static final String ERR_INFO = "errInfo";
    public static final String ERR_CODE = "errCode";
    public static final String DD_EX_CODE = "ddExCode";
    public static final int NEG_ONE_ERR_CODE = -1;
    public static final int NEG_TWO_ERR_CODE = -2;

    public static final String SESSION_ID = "session_id";//导航会话ID

    public static final String CROSS_ID = "cross_id";


    //=========================================error===========================================

    public static void reportError(String raptorKey, String errMsg) {
        Map<String, String> tags = new HashMap<>();
        // Appending "" turns a null message into the text "null" instead of a null tag value.
        tags.put(ERR_MSG, errMsg + "");
        NaviRaptor.getInstance().reportWithParams(raptorKey, tags, "");
    }

    /**
     * 兜个底，属性为空时report一次错误。
     */
    public static void reportErrorIfNull(String raptorKey, String errMsg, Object attribute) {
        // Reports only when the attribute is null; any non-null value returns without reporting.
        if (attribute != null) {
            return;
        }
        Map<String, String> tags = new HashMap<>();
        tags.put(ERR_MSG, errMsg + "");
        NaviRaptor.getInstance().reportWithParams(raptorKey, tags, "");
    }

    public static void reportException(String raptorKey, Throwable t) {
        Map<String, String> tags = new HashMap<>();
        // Every exception report carries the code -1. t must not be null, because its message is
        // read here.
        tags.put(ERR_CODE, String.valueOf(NEG_ONE_ERR_CODE));
        tags.put(ERR_MSG, t.getMessage() + "");
        NaviRaptor.getInstance().reportWithParams(raptorKey, tags, "");
    }


    /**
     * 上报自定义错误信息
     */
    public static void reportErrorWithExtra(String raptorKey, String reason, String errorMsg) {
        Map<String, String> tags = new HashMap<>();
        tags.put(ERR_MSG, reason + "");
        // The reason goes into the tags, and errorMsg becomes the report's extra detail rather
        // than a tag.
        NaviRaptor.getInstance().reportWithParams(raptorKey, tags, errorMsg);
    }

    /**
     * 上报自定义错误信息，包含导航时的状态
     */
    public static void reportErrorWithNavigating(String raptorKey, String message) {
        Map<String, String> tags = new HashMap<>();
        // Unlike the other helpers, this one stores the message as given, so a null stays null.
        tags.put(ERR_MSG, message);
        tags.put(NAVIGATING, String.valueOf(Navigator.getInstance().getCommonData().isNavigating()));
        NaviRaptor.getInstance().reportWithParams(raptorKey, tags, "");
    }


}
