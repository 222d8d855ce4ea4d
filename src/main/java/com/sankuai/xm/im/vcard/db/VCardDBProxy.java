/*
 * Reads and writes profile cards through TinyORM. createTables sets up the VCard table, get finds
 * one card by info_id and type, and save writes one through insertOrReplace; get and save lock
 * this instance.
 */
package com.sankuai.xm.im.vcard.db;

import android.database.Cursor;

import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.im.cache.CommonDBProxy;

/** The card cache: the "vcard" table of the SDK's common database. */
public class VCardDBProxy {
    private final CommonDBProxy dbProxy;

    public VCardDBProxy(CommonDBProxy dbProxy) {
        this.dbProxy = dbProxy;
    }

    public void createTables() {
        TinyORM.getInstance().createTable(dbProxy.getDatabase(), VCard.class);
    }

    /** The stored card of this id and type, or null. */
    public synchronized VCard get(long infoId, int type) {
        DBDatabase db = dbProxy.getDatabase();
        // Both info_id and type must match, and the "1" limit keeps the result to at most one row.
        Cursor cursor = db.query("vcard", null, "info_id = ? AND type = ?",
                new String[]{String.valueOf(infoId), String.valueOf(type)}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? TinyORM.getInstance().fromCursor(VCard.class, cursor) : null;
        } finally {
            // Runs even when fromCursor throws, so the cursor is always closed.
            cursor.close();
        }
    }

    public synchronized void save(VCard card) {
        TinyORM.getInstance().insertOrReplace(dbProxy.getDatabase(), card);
    }
}
