package com.meituan.msi.api.city;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Result of pickCity, filled by the extending handler.
 */
@MsiSupport
public class PickCityResponse {
}
