package com.meituan.msi.api.scancode;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of scanCode: camera only (no album), and the code kinds to accept (barCode, qrCode).
 */
@MsiSupport
public class ScanCodeApiParam {
    public boolean onlyFromCamera;
    public String[] scanType;
}
