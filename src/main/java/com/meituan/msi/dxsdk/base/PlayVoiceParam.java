/*
 * Request body for dxsdk playVoice; path, uuid and sessionType are all required.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class PlayVoiceParam {
    @MsiParamChecker(required = true)
    public String path;
    @MsiParamChecker(required = true)
    public String uuid;
    /**
     * Unlike in getMessageByUUID, no list of allowed values is set here.
     */
    @MsiParamChecker(required = true)
    public String sessionType;
}
