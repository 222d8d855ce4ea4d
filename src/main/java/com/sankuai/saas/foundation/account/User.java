/*
 * Holds a login result as plain public fields: a token plus an AccountInfo. The AccountInfo lists
 * Roles, each Role lists Permissions, and each Permission lists Resources. Every class is
 * Serializable and marked @Keep, so code shrinking does not remove or rename them.
 */
package com.sankuai.saas.foundation.account;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
@Keep
public class User implements Serializable {

    @Keep
    public static class Resources implements Serializable {
        public String code;
        public long id;
        public long appId;
        public String parentCode;
        public String url;
        public int type;
    }

    @Keep
    public static class Permission implements Serializable {
        public String code;
        public long id;
        public String name;
        public long appId;
        public List<Resources> resourceInfoList;
    }

    @Keep
    public static class Role implements Serializable {
        public long id;
        public int type;
        public String name;
        public long tenantId;
        public List<Permission> permissionList;
    }

    /**
     * Each nested class has to be Serializable for a User to serialize, because User's fields
     * reach all of them.
     */
    @Keep
    public static class AccountInfo implements Serializable {
        public boolean mobileSync;
        public List<Role> roleList;
        public long tenantId;
        public long staffId;
        public String accountName;
        public long accountId;
        public String mobile;
        public String username;
        public int valid;
        public int accountSource;
        public long epAccountId;
    }

    public String token;
    public AccountInfo accountInfo;

}
