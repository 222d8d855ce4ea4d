/*
 * ViewInfo that adds only a nullable attachId string.
 */
package com.dianping.shield.dynamic.model.view

class ScrollCellAttachViewInfo : ViewInfo() {
    var attachId: String? = null
}
