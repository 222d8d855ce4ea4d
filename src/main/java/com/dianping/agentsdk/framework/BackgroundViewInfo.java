package com.dianping.agentsdk.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * A section's background view as the page's nodes describe it; the page container's list is handed
 * these by section index.
 */
public class BackgroundViewInfo {
    /** The background view, placed over its section's rows. */
    public View view;
    /** Its size and margins within the section; null to wrap its content. */
    public ViewGroup.MarginLayoutParams layoutParams;
}
