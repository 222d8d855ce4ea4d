package com.meituan.sankuai.mtnavisdk;

/**
 * The navi page module's build values, as its sibling modules' BuildConfig give them: the same
 * release and version code; no test watermark (DEFAULT_COUNT 0).
 */
public final class BuildConfig {
  public static final Integer VERSION_CODE = Integer.valueOf(11);
  public static final int DEFAULT_COUNT = 0;
}
