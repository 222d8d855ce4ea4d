/*
 * Maps an international dialing code to a phone-number controller: 86 gets the China rules, 886
 * the Taiwan rules, and any other code the default rules, with a new controller created on each
 * call.
 */
package com.meituan.passport.country;

import com.meituan.passport.country.phonecontroler.ChinaPhoneControler;
import com.meituan.passport.country.phonecontroler.DefaultPhoneControler;
import com.meituan.passport.country.phonecontroler.IPhoneControler;
import com.meituan.passport.country.phonecontroler.TaiWanPhoneControler;

public final class CountryUtils {

    public static final int CHINA_CODE = 86;
    public static final int TAIWAN_CODE = 886;

    public static IPhoneControler phoneControlerFor(int countryCode) {
        switch(countryCode) {
            case CHINA_CODE:
                return new ChinaPhoneControler();
            case TAIWAN_CODE:
                return new TaiWanPhoneControler();
            default:
                return new DefaultPhoneControler();
        }
    }
}
