/*
 * Method-level dependence whose owner holds the class name and which carries an optional
 * signature; a null or empty signature counts as none.
 */
package com.landicorp.android.eptapi.dependence;

public class MethodDependence extends Dependence {
	private String signature;
	
	public MethodDependence(String className,String methodName) {
		super("method",methodName);
		setOwner(className);
	}
	
	/**
	 * Looks up through DEFAULT, so it gives null unless that shared resolver loaded the class.
	 */
	public ClassDependence getClassDependence() {
		String className = this.getClassName();
		return (ClassDependence) DependenceResolver.DEFAULT.findClassDependence(className);
	}
	
	public String getClassName() {
		return this.getOwner();
	}
	
	public String getSignature() {
		return signature;
	}
	
	public boolean hasSignature(){
		return this.signature != null && !"".equals(this.signature);
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	
}
