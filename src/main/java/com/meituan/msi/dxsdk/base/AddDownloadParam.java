/*
 * Request body for the dxsdk addDownload call, carrying a required url and a required untyped
 * body.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiParamChecker;
import com.meituan.msi.annotations.MsiSupport;

@MsiSupport
public class AddDownloadParam {
    @MsiParamChecker(required = true)
    public String url;
    @MsiParamChecker(required = true)
    public Object body;
}
