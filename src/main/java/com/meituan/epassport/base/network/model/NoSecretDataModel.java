package com.meituan.epassport.base.network.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class NoSecretDataModel extends DataBaseModel implements Serializable {
    private NoSecretAccountInfo bizAccount;

    @Keep
    public class NoSecretAccountInfo implements Serializable {
        /**
         * No setters exist, so these fields keep their defaults, 0 for id and null for the
         * strings, unless they are filled reflectively or by deserialization.
         */
        private int id;
        private String loginPhone;
        private String name;
        private String login;
        private String contact;


        public String getContact() {
            return contact;
        }

        public int getId() {
            return id;
        }

        public String getLogin() {
            return login;
        }

        public String getLoginPhone() {
            return loginPhone;
        }

        public String getName() {
            return name;
        }
    }

    public NoSecretAccountInfo getBizAccount() {
        return bizAccount;
    }
}
