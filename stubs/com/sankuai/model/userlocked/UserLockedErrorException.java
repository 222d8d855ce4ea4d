// Stand-in for the model library's user-locked error: the backend answered that the account is locked.
package com.sankuai.model.userlocked;

import java.io.IOException;

public class UserLockedErrorException extends IOException {

    public UserLockedErrorException(String message) {
        super(message);
    }
}
