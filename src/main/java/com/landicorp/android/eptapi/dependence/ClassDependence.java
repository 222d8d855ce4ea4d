/*
 * A Dependence of type "class" that also owns a list of its methods' dependences, which the
 * resolver fills in place through the returned list.
 */
package com.landicorp.android.eptapi.dependence;

import java.util.ArrayList;
import java.util.List;

public class ClassDependence extends Dependence {
	private List<MethodDependence> methodDependencies;
	
	public ClassDependence(String clazzName) {
		super("class", clazzName);
		methodDependencies = new ArrayList<MethodDependence>();
	}
	
	public List<MethodDependence> getMethodDependencies() {
		return methodDependencies;
	}
}
