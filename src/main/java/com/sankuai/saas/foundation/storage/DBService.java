package com.sankuai.saas.foundation.storage;

import android.database.Cursor;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.List;

import rx.Observable;

/**
 * SQL runs only when the returned Observable is subscribed, and failures arrive as onError.
 * DBServiceImpl still throws at call time if the name or password is empty.
 */
public interface DBService {
    /**
     * 事务执行多条sql语句。会通过filter筛去为空的sql
     * @param args 所有的sql语句都不应该有占位符
     * @return 是否执行成功
     */
    Observable<Boolean> execInTransaction(List<String> args);

    /**
     * 执行sql
     * @param sql 不应该有占位符
     * @return 是否执行成功
     */
    Observable<Boolean> execSql(@NonNull String sql);

    /**
     * 获取数据库版本
     * @return 当前数据库版本
     */
    Observable<Integer> getVersion();

    /**
     * 查询sql
     * @param sql 查询语句
     * @return 需要使用了之后要close
     */
    Observable<Cursor> querySql(@NonNull String sql);

    /**
     * 设置版本号。 DB中存储格式请看{@link com.sankuai.saas.foundation.storage.db.DBHelper}
     * @param version 目标版本
     * @return 是否写数据库成功
     */
    Observable<Boolean> setVersion(@IntRange(from = 1) int version);
}
