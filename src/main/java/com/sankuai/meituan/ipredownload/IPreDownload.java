/*
 * Contract for predownloading named bundles for a channel, with extra string parameters.
 */
package com.sankuai.meituan.ipredownload;

import java.util.List;
import java.util.Map;

public interface IPreDownload {

    void preDownload(String bundleName, String channel, List<String> bundleNameList, Map<String, String> jsParamsMap);

}
