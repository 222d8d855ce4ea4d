/*
 * Request holding the video source string, which the checker marks as required.
 */
package com.meituan.msi.api.video;

import com.meituan.msi.annotations.MsiParamChecker;

public class GetVideoInfoParam {
    @MsiParamChecker(required = true)
    public String videoSrc;
}
