/*
 * Holds a permission name, its token and a message. The fields are set only through create and are
 * package-private with no setters, so code outside this package can only read them.
 */
package com.sankuai.saas.foundation.appevent.permission;

public class PrivacyPermissionBean {

    String permission;
    String token;
    String msg;


    private PrivacyPermissionBean(String permission, String token, String msg) {
        this.permission=permission;
        this.token=token;
        this.msg=msg;
    }

    public static PrivacyPermissionBean create(String permission,String token,String msg) {
        return new PrivacyPermissionBean(permission,token,msg);
    }

    public String getMsg() {
        return msg;
    }

    public String getPermission() {
        return permission;
    }

    public String getToken() {
        return token;
    }

}
