/*
 * Manages the shared imkit_db.db database and gives access to the vCard data proxy stored in it.
 * The single instance comes from ServiceManager through a lazy holder. prepare builds the database
 * config, version 2 with CommonSQLiteHelper, before handing over to the base class. When the
 * database is first created, the vCard tables are built through the proxy made by
 * createVCardDBProxy.
 */
package com.sankuai.xm.im.cache;

import android.content.Context;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.db.BaseDBProxy;
import com.sankuai.xm.base.db.DBConfig;
import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.db.DBManager;
import com.sankuai.xm.base.db.DBOpenListener;
import com.sankuai.xm.base.db.DBUtils;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.im.vcard.db.VCardDBProxy;

public class CommonDBProxy extends BaseDBProxy {
    private static final String DB_NAME = "imkit_db.db";
    private static final int DB_VERSION = 2;

    // Lazy holder for the singleton obtained from the service registry
    private static class HOLDER {
        /**
         * The holder class loads only on the first getInstance call, so the service lookup happens
         * then and not when CommonDBProxy loads.
         */
        private static final CommonDBProxy INSTANCE = ServiceManager.getService(CommonDBProxy.class);
    }

    private VCardDBProxy vCardDBProxy;

    private void initDatabase(Context context) {
        DBConfig srcMessageDBConfig = new DBConfig(DB_VERSION, new CommonSQLiteHelper());
        srcMessageDBConfig.setThreadCount(15);
        setupDatabase(context, srcMessageDBConfig, DB_NAME, false);
    }

    @Override
    protected String getDbPath(String dbFileName) {
        if (!DBManager.getInstance().isReady()) {
            return "";
        }
        return DBUtils.getDbPath(this.context, DB_NAME);
    }

    @Override
    protected int prepare() {
        // Sets up the config from the app-wide context before the base preparation runs.
        initDatabase(EnvContext.getInstance().getContext());
        return super.prepare();
    }

    public static CommonDBProxy getInstance() {
        return HOLDER.INSTANCE;
    }

    @Override
    public DBOpenListener getOpenListener() {
        return new CommonSQLiteHelper();
    }

    @Override
    public int getDbVersion(String dbFileName) {
        // Matching is by substring, so a name such as a full path ending in imkit_db.db also gets
        // version 2; null or any other name gets -1.
        if(dbFileName!=null && dbFileName.contains(DB_NAME)){
            return DB_VERSION;
        }
        return -1;
    }

    @Override
    public String getDbName() {
        return DB_NAME;
    }

    @Override
    protected String getDbFileName() {
        return DB_NAME;
    }

    @Override
    protected void onDatabaseCreated(DBDatabase dbDatabase) {
        // vCardDBProxy is assigned only in createVCardDBProxy, so that must have run first or this
        // throws NullPointerException.
        vCardDBProxy.createTables();
    }

    @Override
    protected void onDatabaseOpened(DBDatabase db) {

    }

    @Override
    protected void createVCardDBProxy() {
        vCardDBProxy = new VCardDBProxy(this);
    }

    public VCardDBProxy getVCardDBProxy() {
        return vCardDBProxy;
    }

    public void clearDatabase() {
        deleteDatabase(DB_NAME, null);
    }
}
