/*
 * Serializable value object naming a module, the version found on the system and the version that
 * module must reach.
 */
package com.landicorp.android.eptapi.dependence;

import java.io.Serializable;

/**
 * 更新信息类
 * <br/>
 * 
 */
public class UpdateInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String module;
	private String systemVersion;
	private String updateTo;
	
	@Override
	public String toString() {
		// Renders an update block with module, updateTo and systemVersion elements in that order;
		// an unset field prints as null.
		StringBuffer sb = new StringBuffer();
		sb.append("<update>").append("\n");
		sb.append("\t").append("<module>").append(module).append("</module>").append("\n");
		sb.append("\t").append("<updateTo>").append(updateTo).append("</updateTo>").append("\n");
		sb.append("\t").append("<systemVersion>").append(systemVersion).append("</systemVersion>").append("\n");
		sb.append("</update>");
		return sb.toString();
	}
	
	public String getSystemVersion() {
		return systemVersion;
	}
	public String getModule() {
		return module;
	}
	public String getUpdateTo() {
		return updateTo;
	}
	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}
	public void setModule(String module) {
		this.module = module;
	}
	
	public void setUpdateTo(String updateTo) {
		this.updateTo = updateTo;
	}
}
