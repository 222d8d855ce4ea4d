/*
 * Serializable record of one switchable account: ticket, login, name, business lines, last login
 * time, a master flag and a list of AccountExData. The only constructor fills every field except
 * exData, which stays null until setExData is called. All other fields also have setters.
 */
package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class NeedAcctSwitch implements Serializable {
    private String ticket;
    private String login;
    private String name;
    private List<String> bizLines;
    private String lastLoginTime;
    private boolean master;
    private List<AccountExData> exData;

    /**
     * Parameters run ticket, login, name, lastLoginTime, bizLines, master, which is not the field
     * order. The four String parameters are positional, so swapping any two still compiles but
     * stores the wrong value. There is no no-argument constructor.
     */
    public NeedAcctSwitch(String ticket, String login, String name, String lastLoginTime, List<String> bizLines, boolean master) {
        this.ticket = ticket;
        this.login = login;
        this.name = name;
        this.lastLoginTime = lastLoginTime;
        this.bizLines = bizLines;
        this.master = master;
    }

    public List<String> getBizLines() {
        return bizLines;
    }

    public List<AccountExData> getExData() {
        return exData;
    }

    public void setExData(List<AccountExData> exData) {
        this.exData = exData;
    }

    /**
     * getLasLoginTime and getLastLoginTime return the same field, and setLasLoginTime and
     * setLastLoginTime both write it, so either spelling sees updates made through the other.
     */
    public String getLasLoginTime() {
        return lastLoginTime;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    public String getTicket() {
        return ticket;
    }

    public boolean isMaster() {
        return master;
    }

    public void setBizLines(List<String> bizLines) {
        this.bizLines = bizLines;
    }

    public void setLasLoginTime(String lasLoginTime) {
        this.lastLoginTime = lasLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
