/*
 * Builds and reads the string keys of offline works. Id joins chainId and workId with "#" and
 * splits them back apart. Tag builds chain tags with a completed or uncompleted suffix, builds the
 * matching patterns with "%" wildcards for queries, and checks whether a tag marks a completed
 * chain.
 */
package com.sankuai.saas.foundation.offline.framework.util;

import android.text.TextUtils;

import com.sankuai.saas.common.util.collection.CollectionUtils;

import java.util.List;

public class Helper {

    private static final String ID_SEPARATOR = "#";

    private static final String CHAIN_COMPLETED_TAG = "chain_completed";
    private static final String CHAIN_UNCOMPLETED_TAG = "chain_uncompleted";

    public static class Id {

        /**
         * Splits on "#": for "c1#w1", chainId gives "c1" and workId gives "w1"; with no "#",
         * workId gives "", and null or empty input gives "" for both.
         */
        public static String chainId(String id) {
            if (TextUtils.isEmpty(id)) return "";
            String[] ids = id.split(ID_SEPARATOR);
            return ids.length > 0 ? ids[0] : "";
        }

        public static String workId(String id) {
            if (TextUtils.isEmpty(id)) return "";
            String[] ids = id.split(ID_SEPARATOR);
            return ids.length > 1 ? ids[1] : "";
        }

        public static String build(String chainId, String workId) {
           return chainId + ID_SEPARATOR + workId;
        }

        /**
         * True only for exactly two parts, so "c1#w1#x" fails even though workId would still
         * return "w1"; "c1#" also fails because split drops the trailing empty part.
         */
        public static boolean validated(String id) {

            if (TextUtils.isEmpty(id)) return false;

            String[] ids = id.split(ID_SEPARATOR);

            return ids.length == 2;
        }
    }

    public static class Tag {

        /**
         * 构建 workSpec tag
         */
        public static String build(String chainId, boolean isChainCompleted) {
            return chainId + ID_SEPARATOR + (isChainCompleted ? CHAIN_COMPLETED_TAG : CHAIN_UNCOMPLETED_TAG);
        }

        public static String buildCompleted(String chainId) {
            return chainId + ID_SEPARATOR + CHAIN_COMPLETED_TAG;
        }

        /**
         * 查询 workSpec tag
         *
         */
        public static String chainId(String chainId) {
            // Patterns use "%" wildcards: chainId("c1") gives "c1%", and completed() gives
            // "%chain_completed".
            return chainId + "%";
        }

        public static String completed() {
            return "%" + CHAIN_COMPLETED_TAG;
        }

        public static String unCompleted() {
            return "%" + CHAIN_UNCOMPLETED_TAG;
        }

        /**
         * 通过 workSpec tag，判断该任务所属队列是否已经完成
         */
        public static boolean isCompleted(List<String> tags) {

            if (CollectionUtils.isEmpty(tags)) return false;

            for (String tag : tags) {

                if (isCompleted(tag)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * An uncompleted tag such as "c1#chain_uncompleted" does not end with "chain_completed",
         * so it returns false.
         */
        public static boolean isCompleted(String tag) {

            if (TextUtils.isEmpty(tag)) return false;

            return tag.endsWith(CHAIN_COMPLETED_TAG);
        }
    }
}
