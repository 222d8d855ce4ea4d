/*
 * The data service specialised to HttpRequest in and HttpResponse out.
 */
package com.dianping.dataservice.http;

import com.dianping.dataservice.DataService;

public interface HttpService extends DataService<HttpRequest, HttpResponse> {
}
