package com.landicorp.android.eptapi.utils;

/**
 * Base of the data types laid out as the device service's C structs: each names its C fields, in the
 * order of its Java fields, and can be cloned.
 */
public abstract class CStruct implements Cloneable {

	protected abstract String[] getFieldNames();
}
