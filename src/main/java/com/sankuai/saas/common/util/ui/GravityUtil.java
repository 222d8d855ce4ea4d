/*
 * Tests gravity bit masks for top, bottom, left and right alignment and their corner pairs, each
 * by checking that every bit of the platform constant is set.
 */
package com.sankuai.saas.common.util.ui;

import android.view.Gravity;

public final class GravityUtil {

  public static boolean isBottom(int gravity) {
    return (gravity & Gravity.BOTTOM) == Gravity.BOTTOM;
  }

  public static boolean isBottomStart(int gravity) {
    return isBottom(gravity) && isStart(gravity);
  }

  public static boolean isBottomEnd(int gravity) {
    return isBottom(gravity) && isEnd(gravity);
  }

  public static boolean isStart(int gravity) {
    // Gravity.START contains LEFT's bits and so matches, while CENTER_HORIZONTAL does not;
    // FILL_HORIZONTAL matches both isStart and isEnd.
    return (gravity & Gravity.LEFT) == Gravity.LEFT;
  }

  public static boolean isEnd(int gravity) {
    return (gravity & Gravity.RIGHT) == Gravity.RIGHT;
  }

  public static boolean isTop(int gravity) {
    return (gravity & Gravity.TOP) == Gravity.TOP;
  }

  public static boolean isTopStart(int gravity) {
    return isTop(gravity) && isStart(gravity);
  }

  public static boolean isTopEnd(int gravity) {

    return isTop(gravity) && isEnd(gravity);
  }
}
