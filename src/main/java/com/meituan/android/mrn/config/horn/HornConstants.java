/*
 * App names and key suffix strings used to tell apps apart; the fields are public static and not
 * final.
 */
package com.meituan.android.mrn.config.horn;

public class HornConstants {
  public static String GROUP_APP_NAME = "group";
  public static String SECONDARY_APP_NAME = "Nova";
  public static String PRIMARY_APP_SUFFIX = "_meituan";
  public static String SECONDARY_APP_SUFFIX = "_dianping";
  public static String SECONDARY_APP_SUFFIX_ALT = "_dianping";
  public static String GROUP_SUFFIX = "_group";
}
