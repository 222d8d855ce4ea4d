package com.sankuai.meituan.model.datarequest;

import com.sankuai.meituan.model.NoProguard;

/**
 * A data request's query, as the deal controller holds it; no file reads a member of it.
 */
@NoProguard
public class Query {
}
