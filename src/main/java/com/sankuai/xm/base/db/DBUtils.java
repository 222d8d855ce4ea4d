package com.sankuai.xm.base.db;

import android.content.Context;

/** Helpers of the SDK's databases. */
public class DBUtils {

    /** The path of the app's database file of this name. */
    public static String getDbPath(Context context, String dbName) {
        java.io.File file = context.getDatabasePath(dbName);
        file.getParentFile().mkdirs();
        return file.getPath();
    }
}
