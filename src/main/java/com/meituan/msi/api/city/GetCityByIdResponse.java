package com.meituan.msi.api.city;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Result of getCityById, filled by the extending handler.
 */
@MsiSupport
public class GetCityByIdResponse {
}
