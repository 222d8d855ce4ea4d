/*
 * Serializable account model: a token plus account details. Each account holds roles, each role
 * holds permissions, and each permission holds resource entries. The classes carry public fields
 * only, with no logic.
 */
package com.sankuai.saas.biz.account.trantor.model;

import android.support.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public class User implements Serializable {

	public AccountInfo accountInfo;
	public String token;

	@Keep
	public static class AccountInfo implements Serializable {
		public String accountName;
		public long accountId;
		public long tenantId;
		public long epAccountId;
		public String mobile;
		public long staffId;
		public int accountSource;
		public String username;
		public int valid;
		public boolean mobileSync;
		public List<Role> roleList;
	}

	@Keep
	public static class Role implements Serializable {
		public long id;
		public String name;
		public long tenantId;
		public int type;
		public List<Permission> permissionList;
	}

	@Keep
	public static class Permission implements Serializable {
		public long id;
		public String name;
		public String code;
		public long appId;
		public List<Resources> resourceInfoList;
	}

	@Keep
	public static class Resources implements Serializable {
		public long id;
		public long appId;
		public String code;
		public String url;
		public int type;
		public String parentCode;
	}

}
