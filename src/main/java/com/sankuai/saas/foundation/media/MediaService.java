package com.sankuai.saas.foundation.media;

/**
 * the service of media
 */
public interface MediaService {
}
