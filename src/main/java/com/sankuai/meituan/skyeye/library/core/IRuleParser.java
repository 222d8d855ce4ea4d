/*
 * A single rule check that takes a type, a moment and whether the show is normal.
 */
package com.sankuai.meituan.skyeye.library.core;

/* 该接口用于规则解析 */
interface IRuleParser
{
    boolean matchRule(String type, String moment, boolean isNormalShow);
}
