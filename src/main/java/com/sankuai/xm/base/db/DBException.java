package com.sankuai.xm.base.db;

import java.sql.SQLException;

/**
 * the client should catch this Exception when do database operation
 */

public class DBException extends RuntimeException{
    public static final int ERR_CODE_UNKNOWN = -1;
    public static final int ERR_CODE_GENERAL = 1; // the general error message with the String Type field 'errorMessage'
    public static final int ERR_CODE_SQL = 10;  // the sql problem

    private int errorCode;
    private String errorMessage;

    public DBException(Exception original) {
        super(original);
        // Only java.sql.SQLException and its subclasses get ERR_CODE_SQL; errorMessage stays null
        // on this path.
        if (original instanceof SQLException)
            errorCode = ERR_CODE_SQL;
        else
            errorCode = ERR_CODE_UNKNOWN;
    }

    public DBException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public Exception getCause() {
        // The cast holds because only the first constructor sets a cause, and it takes an
        // Exception.
        return (Exception) super.getCause();
    }

    @Override
    public String toString() {
        // The cause's text takes priority, because errorMessage is set only by the
        // code-and-message constructor.
        if (getCause() != null)
            return "DBException, err code = " + errorCode + ", error msg:" + getCause().toString();
        else
            return "DBException, err code = " + errorCode + ", error msg:" + errorMessage;
    }

    /**
     * get the errorCode.
     *
     * @return the errorCode.
     */
    public int getErrorCode() {
        return errorCode;
    }
}
