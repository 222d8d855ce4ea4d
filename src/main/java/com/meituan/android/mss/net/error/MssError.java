/*
 * Pairs an optional client-side failure with an optional server reply so that one value can carry
 * either kind. toString reports the client error first, when both are set.
 */
package com.meituan.android.mss.net.error;

public class MssError {

    public MssError(ClientException clientError, ServiceException serviceError) {
        this.clientError = clientError;
        this.serviceError = serviceError;
    }

    public ClientException clientError;
    public ServiceException serviceError;

    @Override
    public String toString() {
        String errorInfo;
        if (clientError != null) {
            errorInfo = "client error:" + clientError.toString();
        } else if (serviceError != null){
            errorInfo = "server error:" + serviceError.getCode();
        } else {
            errorInfo = "unknown error";
        }
        return errorInfo;
    }
}
