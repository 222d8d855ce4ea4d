package com.sankuai.meituan.ipredownload;

import java.util.List;
import java.util.Map;

/**
 * Fetches ahead of use the delivery loader's bundles that a page's resources name.
 */
public interface IPreDownloadDDD {

    void preDownload(String businessName, String bundleVersion, List<ResEntity> resEntities, Map<String, String> params);
}
