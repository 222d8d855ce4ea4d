package com.sankuai.xm.base.tinyorm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.db.DBDatabase;

/** Stores beans in the tables their TableProxy classes describe. */
public class TinyORM {
    private static final TinyORM INSTANCE = new TinyORM();

    public static TinyORM getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T> TableProxy<T> proxyOf(Class<?> beanClass) {
        try {
            return (TableProxy<T>) Class.forName(beanClass.getName() + "$$TableProxy").newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no table proxy for " + beanClass.getName(), e);
        }
    }

    private static <T> T newBean(Class<T> beanClass) {
        try {
            return beanClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no bean of " + beanClass.getName(), e);
        }
    }

    /** Creates the table of the bean class where it is missing. */
    public <T> void createTable(DBDatabase db, Class<T> beanClass) {
        db.execSQL(TinyORM.<T>proxyOf(beanClass).create(newBean(beanClass)).createSql(), null);
    }

    /** Writes the bean's row, replacing the row of the same key. */
    public <T> long insertOrReplace(DBDatabase db, T bean) {
        TableProxy<T> proxy = proxyOf(bean.getClass());
        return db.insertWithOnConflict(proxy.create(bean).getName(), null, proxy.insert(bean), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Updates the bean's row (the row its where clause selects), or inserts it where there is none. */
    public <T> long insertOrUpdate(DBDatabase db, T bean) {
        TableProxy<T> proxy = proxyOf(bean.getClass());
        String table = proxy.create(bean).getName();
        int updated = db.update(table, proxy.update(bean, null), proxy.where(bean), proxy.whereArgs(bean));
        return updated > 0 ? updated : db.insert(table, null, proxy.insert(bean));
    }

    /** The bean of the cursor's current row. */
    public <T> T fromCursor(Class<T> beanClass, Cursor cursor) {
        return TinyORM.<T>proxyOf(beanClass).query(cursor);
    }
}
