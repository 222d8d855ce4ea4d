package com.dianping.dataservice;

/**
 * A data service's answer: the result on success, the error otherwise.
 */
public interface Response {

	Object result();

	Object error();
}
