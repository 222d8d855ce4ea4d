package com.sankuai.xm.im.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * One condition of a where clause over a column: its SQL with a ? for each value, and the values
 * that go to the database as its parameters. Text values (isText) and numbers are both bound; a
 * number column's integer affinity compares a bound number as a number.
 */
public class SQLParam {
    private final String sql;
    private final List<String> args;

    private SQLParam(String sql, List<String> args) {
        this.sql = sql;
        this.args = args;
    }

    /** column op (?, ?, ...) over the values, e.g. "in". */
    public static SQLParam of(String column, Collection<String> values, String op, boolean isText) {
        StringBuilder sql = new StringBuilder(column).append(' ').append(op).append(" (");
        List<String> args = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                sql.append(args.isEmpty() ? "?" : ",?");
                args.add(value);
            }
        }
        return new SQLParam(sql.append(')').toString(), args);
    }

    public static SQLParam createIn(String column, Collection<String> values, boolean isText) {
        return of(column, values, "IN", isText);
    }

    public static SQLParam createEqual(String column, String value, boolean isText) {
        return createCompare(column, value, "=", isText);
    }

    /** column op ?, e.g. "sts > ?". */
    public static SQLParam createCompare(String column, String value, String op, boolean isText) {
        return new SQLParam(column + " " + op + " ?", Collections.singletonList(value));
    }

    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    /** The values of the non-null params in order, as the where clause IMDBUtils joins of them binds them. */
    public static String[] argsOf(SQLParam... params) {
        List<String> args = new ArrayList<>();
        if (params != null) {
            for (SQLParam param : params) {
                if (param != null && param.sql.length() > 0) {
                    args.addAll(param.args);
                }
            }
        }
        return args.toArray(new String[0]);
    }
}
