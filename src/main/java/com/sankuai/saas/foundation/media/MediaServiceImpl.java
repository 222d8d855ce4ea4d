/*
 * Empty MediaService implementation that carries only ABundleService behaviour.
 */
package com.sankuai.saas.foundation.media;

import com.sankuai.saas.framework.service.ABundleService;

final class MediaServiceImpl extends ABundleService implements MediaService {
}
