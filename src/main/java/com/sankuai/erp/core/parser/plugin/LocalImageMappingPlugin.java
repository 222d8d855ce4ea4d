/*
 * Replaces the url of each top-level "img" element's image with the url of the locally configured
 * mapping whose id equals the image's mappingId. Only the given list is visited; child elements
 * are not walked. Null data throws, an empty element list is logged, and with no mappings
 * configured nothing changes.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.Environment;
import com.sankuai.erp.core.bean.LocalImageMapping;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;
import java.util.Objects;

/**
 * 根据小票数据中图片的映射id(mappingId)，在本地图片映射配置LocalImageMapping中查询图片地址url
 */
public class LocalImageMappingPlugin implements ConverterPlugin<PrintReceiptData<PrintElement>> {

    private static final Logger logger = LoggerFactory.getLogger("LocalImageMappingPlugin");

    @Override
    public void apply(PrintReceiptData<PrintElement> printReceiptData, PrintReceiptParams printReceiptParams) {
        Objects.requireNonNull(printReceiptData, "LocalImageMappingPlugin -> receiptData is null");
        List<PrintElement> printElements = printReceiptData.getElements();
        if (CollectionsUtil.isEmpty(printElements)) {
            logger.error("apply() -> No element");
            return;
        }
        List<LocalImageMapping> localImageMappings = Environment.CONFIG.getLocalImageMappings();
        if (CollectionsUtil.isEmpty(localImageMappings)) {
            return;
        }
        for (PrintElement e : printElements) {
            ReceiptImage receiptImage = e.receiptImage;
            if (receiptImage == null) {
                continue;
            }
            // Elements that carry an image but have another id are skipped, so only img tags get
            // their url replaced.
            boolean isImgTag = StringUtil.equalsNullSafe(e.elementId, "img");
            if (!isImgTag) {
                continue;
            }
            // 映射id
            String mappingId = receiptImage.mappingId;
            LocalImageMapping imageMapping = findMapping(mappingId, localImageMappings);
            if (imageMapping == null) {
                // An unmatched id is logged with the whole mapping list, and the image keeps its
                // current url.
                logger.warn("imageMapping is null, mappingId: {}, localImageMappings: {}", mappingId, localImageMappings);
                continue;
            }
            // 更新图片的url
            receiptImage.url = imageMapping.getUrl();
        }
    }

    /**
     * Linear search that returns the first matching entry, so the earlier of two duplicate ids
     * wins; a null or empty mappingId always gives null.
     */
    public LocalImageMapping findMapping(String mappingId, List<LocalImageMapping> localImageMappings) {
        if (StringUtil.isEmpty(mappingId)) {
            return null;
        }
        for (LocalImageMapping e : localImageMappings) {
            if (StringUtil.equalsNullSafe(e.getMappingId(), mappingId)) {
                return e;
            }
        }
        return null;
    }
}
