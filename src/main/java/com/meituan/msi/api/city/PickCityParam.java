package com.meituan.msi.api.city;

import com.meituan.msi.annotations.MsiSupport;

/**
 * Request of pickCity; the extending handler reads what it needs.
 */
@MsiSupport
public class PickCityParam {
}
