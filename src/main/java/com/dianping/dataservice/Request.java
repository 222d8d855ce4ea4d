package com.dianping.dataservice;

/**
 * A request to a data service: the url identifies it.
 */
public interface Request {

	String url();
}
