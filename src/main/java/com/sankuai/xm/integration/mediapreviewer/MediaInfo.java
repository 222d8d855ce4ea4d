package com.sankuai.xm.integration.mediapreviewer;

/**
 * One medium shown in a preview.
 */
public class MediaInfo {
}
