// Stand-in for the permission-explanation UI library: keeps the icon, title and body shown for each permission group.
package com.sankuai.common.utils.permissionner;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Permissionner {

    private static final Map<String, GroupConfig> GROUP_CONFIGS = new ConcurrentHashMap<>();

    private Permissionner() {
    }

    public static void setGroupConfig(String permissionGroup, GroupConfig config) {
        GROUP_CONFIGS.put(permissionGroup, config);
    }

    public static GroupConfig getGroupConfig(String permissionGroup) {
        return GROUP_CONFIGS.get(permissionGroup);
    }

    public static final class GroupConfig {

        @DrawableRes
        public final int icon;

        @StringRes
        public final int title;

        @StringRes
        public final int body;

        public GroupConfig(@DrawableRes int icon, @StringRes int title, @StringRes int body) {
            this.icon = icon;
            this.title = title;
            this.body = body;
        }
    }
}
