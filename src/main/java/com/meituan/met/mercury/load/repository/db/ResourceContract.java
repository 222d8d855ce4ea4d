/*
 * Holds the names used to build and query the SQLite resource table: the table, its unique index
 * and its columns, plus integer codes stored in the mode column.
 */
package com.meituan.met.mercury.load.repository.db;

import android.provider.BaseColumns;

public final class ResourceContract {

    /**
     * The private constructor keeps this holder of constants from being instantiated.
     */
    private ResourceContract() {
    }

    /**
     * Values written to the mode column, which defaults to 0 (modeDefault) when a row gives none.
     */
    public static class ResourceMode {
        public static final int modeDefault = 0;
        public static final int modeAlternate = 1;
        public static final int modeExtended = 10;
        public static final int modeExtendedAlternate = 11;
    }

    /* Table, index and column names of the resource table */
    public static class ResourceEntry implements BaseColumns {
        /**
         * BaseColumns supplies the _ID column name, which the helper makes the autoincrement
         * primary key.
         */
        public static final String tableName = "resource";
        public static final String indexName = "index_resource";

        public static final String name = "name";
        public static final String business = "business";
        public static final String version = "version";
        public static final String md5 = "md5";
        public static final String tags = "tags";
        public static final String url = "url";
        public static final String localPath = "localPath";
        public static final String updateTime = "updateTime";
        public static final String mode = "mode";
        public static final String isNewest = "isNewest";
        public static final String deleteState = "deleteState";
        public static final String extraData = "extraData";
    }

}
