package com.dianping.dataservice.mapi;

import com.dianping.dataservice.DataService;

/**
 * The mapi request service (NormalMapiService). MRN's strategy providers also hand one out; no
 * provider in the app supplies one there (see MApiServiceProviderImpl).
 */
public interface MApiService extends DataService<MApiRequest, MApiResponse> {
}
