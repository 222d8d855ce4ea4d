/*
 * Answer to a logout request: a single flag, false until setSuccess sets it.
 */
package com.meituan.epassport.base.login.model;

import androidx.annotation.Keep;
import java.io.Serializable;

/**
 * Answer to a logout request.
 */
@Keep
public class LogoutResult implements Serializable {
    private boolean success;

    public LogoutResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

}
