package com.meituan.msi.api.horn;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Event onMSIDefaultHornValueChange: a registered Horn type's new content and switch.
 */
@MsiSupport
public class OnMSIDefaultHornValueChange {
    public String type;
    public String content;
    public boolean enable;
}
