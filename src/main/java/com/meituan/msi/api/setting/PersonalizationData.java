/*
 * Holds two flags, personalized ads and personalized recommendations, set by the constructor and
 * readable directly only within this package.
 */
package com.meituan.msi.api.setting;

public class PersonalizationData {
    public PersonalizationData(boolean personalizedAdsEnabled, boolean personalizedRecommendEnabled) {
        this.personalizedAdsEnabled = personalizedAdsEnabled;
        this.personalizedRecommendEnabled = personalizedRecommendEnabled;
    }
    boolean personalizedAdsEnabled;
    boolean personalizedRecommendEnabled;
}
