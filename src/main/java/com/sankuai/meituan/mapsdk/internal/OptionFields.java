/*
 * Joins option values into one separator-delimited string, skipping null entries and values
 * already present; a null or empty array gives null.
 */
package com.sankuai.meituan.mapsdk.internal;

public final class OptionFields {
    public static final String SEPARATOR_PIPE = "|";
    public static final String SEPARATOR_COMMA = ",";

    public static String joinDistinct(String separator, Composable... composables) {
        if (composables == null || composables.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<composables.length; i++) {
            if (composables[i] == null) {
                continue;
            }
            // Duplicates are found by substring search, so after "ab" a later "a" is also dropped;
            // values "a", "b", "a" with "|" give "a|b".
            if (sb.indexOf(composables[i].getValue()) == -1) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(composables[i].getValue());
            }
        }
        return sb.toString();
    }

    public interface Composable {
        String getValue();
    }

    private OptionFields() {
    }
}
