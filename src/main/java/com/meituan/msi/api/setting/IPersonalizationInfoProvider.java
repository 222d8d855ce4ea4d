/*
 * Supplies the current ad and recommendation personalization flags as a PersonalizationData.
 */
package com.meituan.msi.api.setting;

public interface IPersonalizationInfoProvider {
    PersonalizationData getPersonalizationData();
}
