/*
 * Contract for loading dependence data from XML and querying class, method and module
 * requirements; DEFAULT binds it to the shared DefaultDependenceResolver, so every user of DEFAULT
 * sees the same loaded data.
 */
package com.landicorp.android.eptapi.dependence;

import java.io.InputStream;
import java.util.List;
import java.util.Set;

public interface DependenceResolver {
	DependenceResolver DEFAULT = DefaultDependenceResolver.getDefault();

	String toXml();

	void load(InputStream is) throws Exception;

	Dependence findClassDependence(String className);

	Dependence findMethodDependenceByName(String className,
			String methodName);

	Dependence findMethodDependence(String className,
			String methodName,String signature);

	List<Dependence> getAllDependences();

	Set<String> getAllModules();
	
	void loadFromResource(String xmlFilePath) throws Exception;
}
