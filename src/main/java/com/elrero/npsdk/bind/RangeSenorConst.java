/*
 * Holds a range type key string and its default value, 0.
 */
package com.elrero.npsdk.bind;

public abstract interface RangeSenorConst
{
  public static final String RANGE_TYPE_KEY = "RangeType";
  public static final int RANGE_TYPE_DEFAULT = 0;
}
