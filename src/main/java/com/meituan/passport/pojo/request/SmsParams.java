package com.meituan.passport.pojo.request;

/**
 * A request to send an SMS code: the phone number, the request code it goes under (applied for
 * first when empty), the action, and whether to call instead of texting.
 */
public class SmsParams extends MobileParams {
    public Param<String> requestCode = new Param<>();
    public Param<Boolean> needVoice = new Param<>(false);
    public int action;
}
