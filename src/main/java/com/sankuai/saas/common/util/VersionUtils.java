/*
 * Compares dotted version strings part by part as integers, and compares a given version against
 * SaContext's effective version name.
 */
package com.sankuai.saas.common.util;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.utils.NumberUtils;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class VersionUtils {
    /**
     * Throws so that the class cannot be instantiated, even through reflection.
     */
    private VersionUtils() {
        // 禁止初始化该对象的实例
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * 比较正常标准的版本号
     */
    public static int compareVersions(
            @NonNull String version1,
            @NonNull String version2) {
        // parseVersionParts checks both inputs for emptiness before splitting them.
        List<Integer> v1 = parseVersionParts(version1);
        List<Integer> v2 = parseVersionParts(version2);

        int lenA = v1.size();
        int lenB = v2.size();
        int len = Math.max(lenA, lenB);
        int num1;
        int num2;
        // Missing trailing parts count as 0, so "1.2" equals "1.2.0"; the result is the difference
        // of the first unequal parts, e.g. "1.10" against "1.9" returns 10 - 9 = 1, not just a
        // sign.
        for (int i = 0; i < len; i++) {
            num1 = 0;
            if (i < lenA) {
                num1 = v1.get(i);
            }
            num2 = 0;
            if (i < lenB) {
                num2 = v2.get(i);
            }

            if (num1 != num2) {
                return num1 - num2;
            }
        }

        return 0;
    }

    private static List<Integer> parseVersionParts(@NonNull String version) {
        Preconditions.requireNonEmptyWithMessage(version, "the version name shouldn't be empty");
        String[] versionParts = version.split("\\.");
        List<Integer> list = new ArrayList<>();
        for (String p : versionParts) {
            // Each part is parsed with 0 as the fallback, so a part that does not parse compares
            // like "0".
            list.add(NumberUtils.parseIntOr(p, 0));
        }

        return list;
    }

    /**
     * 与当前应用的版本名比较，返回相对大小
     */
    public static int compareWithCurrentVersion(@NonNull String version2) {
        // Uses the beta override name when one is set, otherwise the config's name; falling back
        // to the config requires SaContext to be initialised.
        return compareVersions(SaContext.getEffectiveVersionName(), version2);
    }

}
