package com.meituan.msi.bean;

/**
 * How an API method's calls are written to the online log (Logan).
 */
public class LoganRule {
}
