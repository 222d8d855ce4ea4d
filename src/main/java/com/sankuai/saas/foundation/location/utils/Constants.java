/*
 * Holds the location SDK secret in a static field; the class cannot be instantiated.
 */
package com.sankuai.saas.foundation.location.utils;

public class Constants {
  public static String sdkSecret = "YOUR_SDK_SECRET";

  private Constants() {
    throw new IllegalStateException("Shouldn't initialize instance");
  }
}
