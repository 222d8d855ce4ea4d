/*
 * Carries a failed account-service answer as an unchecked exception. The constructor fixes the
 * code and the message. The extra fields start as null or false, are filled through setters by the
 * code that builds the exception, and are read back by whoever catches it; LogoutRequest, for
 * example, reads getErrorMessage.
 */
package com.meituan.epassport.base.network.errorhandling;

import com.meituan.epassport.base.network.model.DataBaseModel;

/**
 * A failed answer from the account service: its status code and message, and, when the service
 * asks for a further check, what that check needs.
 */
public class ServerException extends RuntimeException {

    /**
     * Final, so unlike the message it cannot change after construction.
     */
    public final int code;

    /**
     * Starts equal to the exception's own message. setMessage changes only this field, so
     * getErrorMessage and getMessage can differ afterwards.
     */
    public String message;

    private DataBaseModel model;
    private String maskMobile;
    private String requestCode;
    private String captchaToken;
    private String extraInfo;
    private boolean secondVerify;
    private String ticket;

    public ServerException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    public DataBaseModel getModel() {
        return model;
    }

    public void setModel(DataBaseModel model) {
        this.model = model;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    public void setMaskMobile(String maskMobile) {
        this.maskMobile = maskMobile;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getCaptchaToken() {
        return captchaToken;
    }

    public void setCaptchaToken(String captchaToken) {
        this.captchaToken = captchaToken;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public boolean isSecondVerify() {
        return secondVerify;
    }

    public void setSecondVerify(boolean secondVerify) {
        this.secondVerify = secondVerify;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
