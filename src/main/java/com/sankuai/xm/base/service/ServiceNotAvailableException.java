package com.sankuai.xm.base.service;

/**
 * A service asked for by its interface is not available.
 */
public class ServiceNotAvailableException extends Exception {
}
