/*
 * Holds one constant key and value pair for the application entry.
 */
package com.sankuai.saas.foundation.log;

public class BusinessConstants {
  public static final String EXTRA_APPLICATION_KEY = "application";
  public static final String EXTRA_APPLICATION_VALUE = "android_order";
}
