/*
 * Declares two predownload entry points for a channel: one takes a single bundle name and the
 * other a list of names.
 */
package com.sankuai.meituan.ipredownload;

import java.util.List;
import java.util.Map;

public interface IPreDownloadSource {

    void preDownloadBundle(String channel, String bundleName, Map<String, String> jsParams);

    void preDownloadBundles(String channel, List<String> bundleNameList, Map<String, String> jsParams);
}
