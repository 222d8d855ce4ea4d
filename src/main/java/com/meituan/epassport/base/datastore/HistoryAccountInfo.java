package com.meituan.epassport.base.datastore;

import java.io.Serializable;

/**
 * A remembered login: the key it is stored under and the saved password text.
 */
public class HistoryAccountInfo implements Serializable {
    private String login;
    private String password;

    public HistoryAccountInfo() {
    }

    public HistoryAccountInfo(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
