/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.meituan.sankuai.navisdk;

public class MtNaviRecordConstants {
}
