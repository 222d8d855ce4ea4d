/*
 * Plain data holders bound from the gray API JSON by field name. GrayStrategy is the cached unit
 * that GrayHeaderBuilder matches against the running bundle.
 */
package com.sankuai.saas.foundation.boot.gray;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * 灰度策略数据类。
 * <p>描述单个灰度 Liteset 规则，包含 Liteset 名称、类型、所属子应用和扩展字段。
 * 由灰度 API 响应解析并存储。
 */
@Keep
public class GrayStrategy {
  /**
   * JSON text that may carry a relatedBundleVersions array of bundle@version pins.
   */
  public String extFields;
  public String liteSetName;
  /**
   * Holds one of the LiteSetType values; only FRONT_BACKEND (3) leads to a request header.
   */
  public int liteSetType;
  public String childAppName;

  public static class LiteSetType {
    public static int PURE_FRONT = 1;
    public static int PURE_BACKEND = 2;
    public static int FRONT_BACKEND = 3;
  }

  @Keep
  public static class GrayReleaseInfo {
    public List<GrayLiteSet> litesets;
    public GrayVersionInfo versions;
  }

  @Keep
  public static class GrayLiteSet {
    public String liteSetName;
    public int liteSetType;
    public String childAppName;
  }

  @Keep
  public static class GrayVersionInfo {
    public List<String> result;
    public Map<String, List<String>> conflict;
  }
}
