/*
 * Collects the string keys under which the SDK keeps saved flags, counters, timestamps and cached
 * config. Each value is the stored key itself, so changing one leaves data saved under the old
 * value unread, and two constants with one value would share an entry.
 */
package com.meituan.sankuai.navisdk.shadow.constant;

import androidx.annotation.Keep;

@Keep
public class MtNaviSpConst {

  public static final String SP_IS_FIRST_TIME_LIGHT_PAGE_ENTRANCE = "is_first_time_light_page_entrance"; // 是否首次点击轻导航
  /**
   * Paired with the reported flag on the next line, so the number of first-entrance retries is
   * kept apart from whether its result has been reported.
   */
  public static final String SP_FIRST_ENTRANCE_TRY_TIMES_KEY = "first_entrance_try_times"; // 首次点击轻导航入口重试次数
  public static final String SP_FIRST_ENTRANCE_RESULT_REPORTED_KEY = "is_first_entrance_reported"; // 首次点击轻导航入口结果是否已上报
  /**
   * The two debug keys hold debug settings for the preset config and for dynamic resources.
   */
  public static final String SP_KEY_PRESET_HORN_DEBUG = "preset_horn_debug";
  public static final String SP_KEY_DYNAMIC_RES_DEBUG = "dynamic_res_debug";
  public static final String SP_LOCAL_RES_VERSION_KEY = "local_res_version_key";
  public static final String SP_FIRST_ENTER_NAVI_KEY = "is_first_time_navi";
  public static final String SP_LIGHT_CONFIG_CACHE_KEY = "light_config_cache_key";
  public static final String SP_ACCEPT_PRIVACY_AGREEMENT_KEY = "is_accept_privacy_agreement";
  public static final String SP_IS_DEFAULT_NAVI = "is_default_navi";
  public static final String SP_LAST_USE_NAVI_TIME = "mt_navi_last_use_navi_time";
  public static final String SP_IS_FIRST_TIME_CREATE_LIGHT = "is_first_time_create_light";
  /**
   * The clear-cache flag and its counter are separate keys, so the flag can be cleared without
   * losing the count.
   */
  public static final String SP_NEED_CLEAR_CACHE = "need_clear_cache";
  public static final String SP_CLEAR_CACHE_TIMES = "clear_cache_times";

}
