/*
 * Declares two report calls taking a WhiteScreenCheckParam, one for a check and one for a check
 * error, plus a reporter name constant.
 */
package com.meituan.msc.common.lib;

public interface IWhiteScreenCheckReporter {

    String REPORTER_NAME = "mp_white_screen_check_reporter";

    void reportCheck(WhiteScreenCheckParam whiteScreenCheckParam);

    void reportCheckError(WhiteScreenCheckParam whiteScreenCheckParam);

}
