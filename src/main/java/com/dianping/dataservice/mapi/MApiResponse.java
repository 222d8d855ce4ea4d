package com.dianping.dataservice.mapi;

import com.dianping.dataservice.http.HttpResponse;
import com.dianping.model.SimpleMsg;

/**
 * A decoded mapi answer: result() is the decoded archive (a DPObject, a String...), getContent()
 * the raw bytes as they came.
 */
public interface MApiResponse extends HttpResponse {

	byte[] getContent();

	/**
	 * The server's message: the decoded error when it is a SimpleMsg, else the raw body as text.
	 */
	SimpleMsg message();

	boolean isSuccess();

	/**
	 * The time the answer stands for: when it was read from the cache, or 0 for a network answer.
	 */
	long getServerTime();
}
