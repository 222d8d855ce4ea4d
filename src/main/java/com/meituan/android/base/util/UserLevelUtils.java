/*
 * Maps a user level to one of six level-icon drawables, clamping any level outside 0 to 5 to the
 * nearest end.
 */
package com.meituan.android.base.util;

import com.sankuai.meituan.util.R;

public class UserLevelUtils {
    private static final int[] LEVEL_ICONS = {
            R.drawable.ic_user_lv0, R.drawable.ic_user_lv1, R.drawable.ic_user_lv2, R.drawable.ic_user_lv3, R.drawable.ic_user_lv4, R.drawable.ic_user_lv5
    };

    private static final long CACHE_SECONDS = 30 * 60;

    /**
     * Example: level 9 yields the level-5 icon and level -2 yields the level-0 icon.
     */
    public static int getLevelIcon(int level) {
        if (level > LEVEL_ICONS.length - 1) {
            level = LEVEL_ICONS.length - 1;
        } else if (level < 0) {
            level = 0;
        }
        return LEVEL_ICONS[level];
    }
}
