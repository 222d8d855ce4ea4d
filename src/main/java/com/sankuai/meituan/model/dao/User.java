package com.sankuai.meituan.model.dao;

/**
 * A stored user row of the "meituan.db" database (table USER); the first commit reads no column
 * of it, so only its key is kept.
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
