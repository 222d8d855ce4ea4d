/*
 * Base record for one dependence entry: a type tag, a name, an owner and a map from module name to
 * the since version it requires. Subclasses fix the type as class or method, and the resolver
 * fills the map while parsing.
 */
package com.landicorp.android.eptapi.dependence;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Dependence {
	/**
	 * Starts empty; method entries set it to their class name.
	 */
	private String owner="";
	
	private String type;
	private String name;
	/**
	 * Keyed by module, so adding the same module again replaces its version.
	 */
	private Map<String, String> dependencies;

	public Dependence(String type,String name) {
		this.dependencies = new HashMap<String, String>();
		this.type = type;
		this.name = name;
	}

	@Override
	public String toString() {
		// Emits one tagged line per module, and an empty string when there are none.
		StringBuffer sb = new StringBuffer();
		Set<String> modules = dependencies.keySet();
		for (String m : modules) {
			sb.append("[").append(type).append("=").append(name).append("]:");
			sb.append("<dependent module=\"");
			sb.append(m).append("\" ");
			sb.append("since=\"").append(dependencies.get(m)).append("\"/>");
			sb.append("\n");
		}
		return sb.toString();
	}

	public void addDependency(String module, String since){
		dependencies.put(module, since);
	}

	public Map<String, String> getDependencies() {
		return dependencies;
	}

	public String getName() {
		return name;
	}



	public String getOwner() {
		return owner;
	}

	public String getType() {
		return type;
	}
	
	/**
	 * A null argument gives false rather than matching a null type.
	 */
	public boolean isType(String type){
		if(type == null){
			return false;
		}
		return type.equals(this.type);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setType(String type) {
		this.type = type;
	}
}
