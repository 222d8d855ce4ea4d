package com.sankuai.xm.im.cache;

import com.sankuai.xm.base.db.DBOpenListener;

/** The open listener of the SDK's common database (CommonDBProxy); its tables are made by the proxy. */
public class CommonSQLiteHelper implements DBOpenListener {
}
