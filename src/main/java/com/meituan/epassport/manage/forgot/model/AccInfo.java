/*
 * Holds the account list returned by the phone-based lookup. It is marked Serializable so it can
 * be stored or passed as one object. @Keep stops code shrinking from removing or renaming the
 * class and its members.
 */
package com.meituan.epassport.manage.forgot.model;

import androidx.annotation.Keep;

import com.meituan.epassport.base.network.model.AccountExData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class AccInfo implements Serializable {

    /**
     * Exposed through getList and setList rather than under its own name; it holds whatever list
     * the constructor or setter received, and may be null.
     */
    private List<Account> bizAcctTicketTOS;

    public AccInfo(List<Account> bizAcctTicketTOS) {
        this.bizAcctTicketTOS = bizAcctTicketTOS;
    }

    public List<Account> getList() {
        return bizAcctTicketTOS;
    }

    public void setList(List<Account> bizAcctTicketTOS) {
        this.bizAcctTicketTOS = bizAcctTicketTOS;
    }

    @Keep
    public static class Account implements Serializable {
        /**
         * Left null by the four-argument constructor; only the five-argument constructor assigns
         * it.
         */
        public List<String> bgSources;
        public String part_key;
        public String ticket;
        public int part_type;
        public String login;
        public String name;
        public String lastLoginTime;
        /**
         * Starts as an empty list, and neither constructor assigns it, so it is non-null unless
         * code later sets it to null.
         */
        public List<AccountExData> exData = new ArrayList<>();

        /**
         * Sets ticket, login and the part fields; name, lastLoginTime and bgSources stay null.
         */
        public Account(String ticket, String login, String partKey, int partType) {
            this.ticket = ticket;
            this.login = login;
            this.part_key = partKey;
            this.part_type = partType;
        }

        public Account(String ticket, String login, String partKey, int partType, List<String> bgSources) {
            this.ticket = ticket;
            this.login = login;
            this.part_key = partKey;
            this.part_type = partType;
            this.bgSources = bgSources;
        }
    }
}
