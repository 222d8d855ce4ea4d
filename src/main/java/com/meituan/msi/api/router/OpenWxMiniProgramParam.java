package com.meituan.msi.api.router;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of openWxMiniProgram: the mini program's id, its version type (0 release, 1 test,
 * 2 preview) and the page path to open.
 */
@MsiSupport
public class OpenWxMiniProgramParam {
    public String miniProgramId;
    public int type;
    public String path;
}
