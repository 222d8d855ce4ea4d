package com.dianping.dataservice.mapi;

/**
 * The mapi request service that MRN's strategy providers hand out. The MRN side only stores and
 * passes it on; no provider in the app supplies one (see MApiServiceProviderImpl).
 */
public interface MApiService {
}
