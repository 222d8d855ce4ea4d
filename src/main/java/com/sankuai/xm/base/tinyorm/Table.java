/*
 * Describes one bean class's table and turns it into SQL. Columns are kept by name in the order
 * they were added, and putColumn and addColumn do the same thing. createSql writes each column
 * with its type and marks the id column as the primary key.
 */
package com.sankuai.xm.base.tinyorm;

import java.util.LinkedHashMap;
import java.util.Map;

/** A bean class's table: its name, columns in order and id column. */
public class Table {
    private final String name;
    private final Class<?> beanClass;
    /**
     * Keeps insertion order; a second column under the same name replaces the first but keeps its
     * place.
     */
    private final Map<String, Column> columns = new LinkedHashMap<>();
    private Column idColumn;

    public Table(String name, Class<?> beanClass) {
        this.name = name;
        this.beanClass = beanClass;
    }

    public void putColumn(String columnName, Column column) {
        columns.put(columnName, column);
    }

    public void addColumn(String columnName, Column column) {
        putColumn(columnName, column);
    }

    public void setIdColumn(Column idColumn) {
        this.idColumn = idColumn;
    }

    /** The CREATE TABLE statement of the table. */
    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        String separator = "";
        for (Column column : columns.values()) {
            sql.append(separator).append(column.getName()).append(' ').append(column.sqlType());
            // Identity check: the id column is marked only when it is the same object that was put
            // among the columns.
            if (column == idColumn) {
                sql.append(" PRIMARY KEY");
                // Columns id (type 5, auto id) and name (type 1) in table t give "CREATE TABLE IF
                // NOT EXISTS t (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)".
                if (column.getId() != null && column.getId().isAutoIncrement()) {
                    sql.append(" AUTOINCREMENT");
                }
            }
            separator = ", ";
        }
        return sql.append(')').toString();
    }

    String getName() {
        return name;
    }
}
