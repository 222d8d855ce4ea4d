/*
 * Source of the raw rule configuration text, implemented by ConfigFetcherImpl.
 */
package com.sankuai.meituan.skyeye.library.core;

interface IConfigFetcher
{
    String fetchConfig();
}
