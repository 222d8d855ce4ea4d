package com.dianping.agentsdk.framework;

/**
 * A section's background view as the page's nodes describe it; the page container's list is handed
 * these by section index.
 */
public class BackgroundViewInfo {
}
