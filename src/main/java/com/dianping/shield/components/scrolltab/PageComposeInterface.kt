/*
 * Supplies a feature bridge per index and a global feature; both lookups may return null.
 */
package com.dianping.shield.components.scrolltab

import com.dianping.agentsdk.framework.FeatureBridgeInterface
import com.dianping.shield.bridge.feature.ShieldGlobalFeatureInterface

interface PageComposeInterface {
    fun getFeatureBridge(index: Int): FeatureBridgeInterface?

    fun getGlobalFeature(): ShieldGlobalFeatureInterface?
}
