package com.sankuai.xm.base.tinyorm;

/**
 * A table column: its name and the kind of its value (1 text; 5 long, 6 int, 7 short: integers),
 * and, for the id column, how its key is given.
 */
public class Column {
    private final String name;
    private final int type;
    private Id id;

    public Column(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public void setId(Id id) {
        this.id = id;
    }

    String getName() {
        return name;
    }

    Id getId() {
        return id;
    }

    String sqlType() {
        return type == 1 ? "TEXT" : "INTEGER";
    }

    /** The id of a table: whether the database numbers its rows. */
    public static class Id {
        private boolean autoIncrement;

        public void setAutoIncrement(boolean autoIncrement) {
            this.autoIncrement = autoIncrement;
        }

        boolean isAutoIncrement() {
            return autoIncrement;
        }
    }
}
