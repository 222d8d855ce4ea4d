package com.dianping.video.util;

public class BitmapUtil {
}
