package com.dianping.video.videofilter.transcoder.utils;

public class MediaExtractorUtils {
}
