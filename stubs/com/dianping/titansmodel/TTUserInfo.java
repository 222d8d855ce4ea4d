// Stand-in for the web container's user info result: user id, device uuid and login token.
package com.dianping.titansmodel;

public class TTUserInfo extends TTResult {

    public String userId;

    public String uuid;

    public String token;
}
