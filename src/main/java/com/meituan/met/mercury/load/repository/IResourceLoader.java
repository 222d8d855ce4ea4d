/*
 * Declares one entry point per request type: fetch, check and specified-list loads.
 */
package com.meituan.met.mercury.load.repository;

public interface IResourceLoader {

    void loadFetch(FetchResourceRequest fetchResourceRequest);

    void loadCheck(CheckResourceRequest checkResourceRequest);

    void loadSpecifiedList(FetchSpecifiedListRequest request);
}
