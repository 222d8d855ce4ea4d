package com.meituan.msi.api.shortcut;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The shortcut to pin: its id (key), label (name), icon URL, and what it opens (protocol, through
 * the given activity or the action's container); useCustomDialog skips the built-in tip dialog.
 */
@MsiSupport
public class PinShortcutParams {
    public String key;
    public String name;
    public String picUrl;
    public String protocol;
    public String action;
    public String customSchemeActivity;
    public boolean useCustomDialog;
}
