/*
 * Holds shared string keys, grouped under Uri, for request-code and conditions values.
 */
package com.sankuai.saas.framework.utils;

public final class Constants {

  private Constants() {
    throw new IllegalStateException("shouldn't init instance");
  }

  public interface Uri {

    String REQUEST_CODE_KEY = "__requestCode";
    String CONDITIONS_KEY = "__conditions";
  }
}
