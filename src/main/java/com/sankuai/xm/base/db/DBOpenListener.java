package com.sankuai.xm.base.db;

/**
 * Told when a database described by a DBConfig is opened; DBConfig carries one, and each DB proxy
 * hands out its own SQLite helper as the listener.
 */
public interface DBOpenListener {
}
