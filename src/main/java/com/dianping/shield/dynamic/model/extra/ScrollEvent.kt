/*
 * Describes a scroll event as a nullable scroll type plus five nullable string identifiers, which
 * the has-check extensions test.
 */
package com.dianping.shield.dynamic.model.extra

interface ScrollEvent {
    var scrollType:Int?
    var cellId:String?
    var viewId:String?
    var sectionId:String?
    var rowId:String?
    var key2:String?

}
