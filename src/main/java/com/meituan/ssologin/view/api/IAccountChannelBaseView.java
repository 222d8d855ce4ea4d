/*
 * Declares two boolean checks on an account string; the second also takes country, channel and
 * thirdCode.
 */
package com.meituan.ssologin.view.api;

public interface IAccountChannelBaseView {


    boolean isChannelAvailable(String mobileEmail);
    boolean checkAccountChannel(String mobileEmail, String countryId, String loginChannel, String thirdCode);

}
