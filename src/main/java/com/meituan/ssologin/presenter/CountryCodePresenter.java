/*
 * Builds the country code list for the view from every InterCode value, tagging each with the
 * uppercased first pinyin letter of its Chinese name. It then passes the countries, sorted by that
 * letter, to the view together with the sorted distinct letters.
 */
package com.meituan.ssologin.presenter;

import com.meituan.ssologin.entity.CountryCode;
import com.meituan.ssologin.entity.InterCode;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.ICountryCodeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CountryCodePresenter extends BasePresenter {
    private ICountryCodeView view;

    public CountryCodePresenter(ICountryCodeView view) {
        this.view = view;
    }

    public void loadCountryCodes() {
        try {
            List<CountryCode> countryCodes = new ArrayList<>();
            final List<String> letters = new ArrayList<>();
            for (InterCode interCode : InterCode.values()) {
                // The letter is the first character of the first pinyin reading of the Chinese
                // name's first character. A first character with no pinyin makes this lookup
                // throw, and the catch below then ends the whole load without calling the view.
                CountryCode countryCode = new CountryCode(
                        interCode.getEn_name(), interCode.getCh_name(), interCode.getCode(), String.valueOf(
                        PinyinHelper.toHanyuPinyinStringArray(interCode
                                .getCh_name().charAt(0))[0].charAt(0)).toUpperCase());
                countryCodes.add(countryCode);

                if (!letters.contains(countryCode.getPyFirst())) {
                    letters.add(countryCode.getPyFirst());
                }
            }

            Collections.sort(letters);
            // Collections.sort is stable, so countries sharing a letter keep their InterCode
            // order.
            Collections.sort(countryCodes, new Comparator<CountryCode>() {
                @Override
                public int compare(CountryCode o1, CountryCode o2) {
                    return o1.getPyFirst().compareToIgnoreCase(o2.getPyFirst());
                }
            });
            view.showCountryCodes(countryCodes, letters);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

}
