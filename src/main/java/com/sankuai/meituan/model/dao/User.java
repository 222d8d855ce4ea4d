package com.sankuai.meituan.model.dao;

/**
 * A stored user row of the "meituan.db" database (table USER); this app reads no column of it,
 * so it holds only its key.
 */
public class User {
    private Long id;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
