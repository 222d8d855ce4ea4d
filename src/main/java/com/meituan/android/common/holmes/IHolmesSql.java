/*
 * Declares one query taking a table, an SQL string and a filter, returning rows as string maps.
 */
package com.meituan.android.common.holmes;

import java.util.List;
import java.util.Map;

public interface IHolmesSql {
    List<Map<String, String>> query(String table, String sql, String filter);
}
