package com.dianping.dataservice;

/**
 * represents the type of handling responses for a request.
 */
public interface RequestHandler<T extends Request, R extends Response> {

	/**
	 * called when the request succeeds.
	 * 
	 * @param request
	 * @param response
	 */
	void onSuccess(T request, R response);

	/**
	 * called when the request fails.
	 * 
	 * @param request
	 * @param response
	 */
	void onFailure(T request, R response);

}
