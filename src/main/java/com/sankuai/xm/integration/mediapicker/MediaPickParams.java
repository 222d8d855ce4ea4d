package com.sankuai.xm.integration.mediapicker;

/**
 * What a pick may return: at most limit items (0: the picker default), normal images up to
 * maxNormalImageSize bytes (0: no limit), of the given media types (null: all).
 */
public class MediaPickParams {
    public int limit;
    public long maxNormalImageSize;
    public String[] supportMediaTypes;
}
