/*
 * Marks a model as diffable by an optional string key, which may be null.
 */
package com.dianping.shield.dynamic.model

interface DiffableInfo {
    var key: String?
}
