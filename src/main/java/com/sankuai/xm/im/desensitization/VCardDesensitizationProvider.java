package com.sankuai.xm.im.desensitization;

import com.sankuai.xm.im.vcard.InfoQueryParams;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

/**
 * A desensitization provider for profile cards, registered per query sub-type.
 */
public interface VCardDesensitizationProvider extends DesensitizationProvider<VCardInfo, InfoQueryParams> {
}
