/*
 * Holds string constants for privacy-permission checks: an app key and three tokens for continuous
 * location, one-time location and multi-photo picking.
 */
package com.sankuai.saas.foundation.permission;

public interface PrivacyPermission {

    String PRIVACY_APP_KEY = "PRIVACY_APP_KEY_PLACEHOLDER";

    String PERMISSION_LOCATION_CONTINUOUS_TOKEN = "dj-784c9b2b248eec85";
    String PERMISSION_LOCATION_ONCE_TOKEN = "dj-07bd0c7a1d693336";
    String PERMISSION_PICK_MULTI_PHOTO = "dj-0b6c4c0583a86d3b";
}
