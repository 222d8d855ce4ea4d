/*
 * Callback delivering loaded CountryCode entries together with a list of strings for a picker.
 */
package com.meituan.ssologin.callback;

import com.meituan.ssologin.entity.CountryCode;

import java.util.List;

public interface GetCountryCodeListener {
    void onCountryCodesLoaded(List<CountryCode> countryCodes, List<String> countryCodePickerItemList);
}
