/*
 * Reads the NAVI_VERSION_NAME constant from each module's generated BuildConfig class through
 * reflection. It returns whether every value found equals the first one found, together with a
 * report listing each class and its version. Missing classes and unreadable fields are noted in
 * the report but do not affect the result.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat;

import java.lang.reflect.Field;

public class VersionChecker {

    public static class VersionCheckResult {
        public boolean consistent;
        public String message;

        public VersionCheckResult(boolean consistent, String message) {
            this.consistent = consistent;
            this.message = message;
        }
    }

    public static VersionCheckResult checkVersions() {

        String[] componentStrs = new String[]{
                "com.meituan.android.common.locate.locatenavi.BuildConfig",
                "com.meituan.sankuai.mtnavisdk.BuildConfig",
                "com.meituan.sankuai.navisdk.BuildConfig",
                "com.meituan.sankuai.navisdk.api.BuildConfig",
                "com.meituan.sankuai.navisdk.api.old.BuildConfig",
                "com.meituan.sankuai.navisdk.base.BuildConfig",
                "com.meituan.sankuai.navisdk.logic.BuildConfig",
                "com.meituan.sankuai.navisdk.preset.BuildConfig",
                "com.meituan.sankuai.navisdk.preset.debug.BuildConfig",
                "com.meituan.sankuai.navisdk.record.BuildConfig",
                "com.meituan.sankuai.navisdk.record.s3.BuildConfig",
                "com.meituan.sankuai.navisdk_playback.BuildConfig",
                "com.meituan.sankuai.navisdk_ui.BuildConfig",
                "com.meituan.sankuai.navisdk_ui_debug.BuildConfig"
        };

        StringBuilder stringBuilder = new StringBuilder();
        boolean isAllConsistent = true;
        String lastVersion = null;

        for (String componentStr : componentStrs) {
            try {
                // Class.forName also initializes the class, and the static field is then read with
                // a null receiver.
                Class<?> clazz = Class.forName(componentStr);
                Field field = clazz.getDeclaredField("NAVI_VERSION_NAME");
                String version = (String) field.get(null);

                // 检查版本号是否一致
                if (lastVersion == null) {
                    lastVersion = version;
                } else {
                    if (!lastVersion.equals(version)) {
                        isAllConsistent = false;
                    }
                }

                // 拼接成字符串
                stringBuilder.append(componentStr).append(":").append(version).append("\n");
            } catch (ClassNotFoundException e) {
                // Modules absent from the build are listed and skipped.
                stringBuilder.append("不存在 ").append(componentStr).append("\n");
            } catch (NoSuchFieldException | IllegalAccessException e) {
                stringBuilder.append("版本号不可访问 ").append(componentStr).append("\n");
            }
        }

        // If no class is found, the flag stays true and the report names lastVersion, which is
        // null.
        if (isAllConsistent) {
            stringBuilder.append("所有组件版本号一致：").append(lastVersion).append("\n");
        } else {
            stringBuilder.append("存在版本号不匹配的组件\n");
        }

        return new VersionCheckResult(isAllConsistent, stringBuilder.toString());
    }
}
