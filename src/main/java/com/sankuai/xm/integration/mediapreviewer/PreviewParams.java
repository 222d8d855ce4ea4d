package com.sankuai.xm.integration.mediapreviewer;

/**
 * Which message to preview, and from which chat screen.
 */
public class PreviewParams {
    public String msgUuid;
    public String chatActivityId;
}
