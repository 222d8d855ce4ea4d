/*
 * Extension checks over a ScrollEvent's identifiers, where a null string and an empty string both
 * count as absent; scrollType is never looked at.
 */
package com.dianping.shield.dynamic.model.extra

/**
 * True when at least one of the five identifiers is set; for example, only key2 = "a" is enough.
 */
fun ScrollEvent.hasAnyIdentifier(): Boolean {
    return !this.cellId.isNullOrEmpty() ||
            !this.viewId.isNullOrEmpty() ||
            !this.sectionId.isNullOrEmpty() ||
            !this.rowId.isNullOrEmpty() ||
            !this.key2.isNullOrEmpty();
}

/**
 * Looks only at rowId and key2, so a set cellId, viewId or sectionId alone gives false here.
 */
fun ScrollEvent.hasRowOrKey(): Boolean {
    return !this.rowId.isNullOrEmpty() ||
            !this.key2.isNullOrEmpty();
}

fun ScrollEvent.hasViewOrSection(): Boolean {
    return !this.viewId.isNullOrEmpty() || !this.sectionId.isNullOrEmpty()
}
