package com.meituan.sankuai.navisdk.shadow.api;

import androidx.annotation.Keep;

/**
 * Guidance shown on arrival at the destination: a head image, a short text on finding the place,
 * and a link to open. Parsed with Gson from the destination-guidance service; any part may be
 * missing.
 */
@Keep
public class DestGuidanceData {
    public String headImg_43;
    public String findInfo;
    public String schemeUrl;
}
