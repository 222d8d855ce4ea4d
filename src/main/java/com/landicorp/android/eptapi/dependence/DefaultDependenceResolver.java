/*
 * Parses a dependence XML in the layout sketched below into an in-memory list of class entries.
 * Each entry holds its module requirements and its method entries, and the resolver answers
 * lookups over that list. One shared instance, reached through getDefault and
 * DependenceResolver.DEFAULT, holds all the state. So load or loadFromResource must run before any
 * find or getAll call returns data. Lookups scan the list in load order and return the first
 * match.
 */
package com.landicorp.android.eptapi.dependence;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//<?xml version='1.0' encoding='utf-8'?>
//<classes>
//	<class name="">
//		<dependent module="" since=""/>
//		<method name="" signature="">
//			<dependent module="" since=""/>
//		</method>
//	</class>
//</classes>
public class DefaultDependenceResolver implements DependenceResolver {
	/**
	 * Created eagerly at class initialization, and the constructor is private, so every caller
	 * shares this one list.
	 */
	private static DependenceResolver INSTANCE = new DefaultDependenceResolver();

	/**
	 * Grows with each load call and is never cleared, so loading the same XML twice keeps
	 * duplicate entries, and lookups then return the earlier one.
	 */
	private List<ClassDependence> classDependencies;

	private DefaultDependenceResolver() {
		classDependencies = new ArrayList<ClassDependence>();
	}

	@Override
	public String toXml() {
		// Writes one class element per entry with its dependent and method children, with no
		// enclosing classes root and no signature attribute on method elements.
		StringBuffer sb = new StringBuffer();
		for (ClassDependence cd : classDependencies) { 
			sb.append("<class name=\"").append(cd.getName()).append("\">").append("\n");
			Map<String, String> moduels = cd.getDependencies();
			for(String m : moduels.keySet()){
				sb.append("\t").append("<dependent module=\"");
				sb.append(m).append("\" ");
				sb.append("since=\"").append(moduels.get(m)).append("\"/>").append("\n");
			}
			List<MethodDependence> methodDependencies = cd.getMethodDependencies();
			for (MethodDependence md : methodDependencies) {
				sb.append("\t").append("<method name=\"").append(md.getName()).append("\">").append("\n");
				moduels = md.getDependencies();
				for(String m : moduels.keySet()){
					sb.append("\t\t").append("<dependent module=\"");
					sb.append(m).append("\" ");
					sb.append("since=\"").append(moduels.get(m)).append("\"/>").append("\n");
				}
				sb.append("\t").append("</method>").append("\n");
			}
			sb.append("</class>").append("\n");
		}
		return sb.toString();
	}

	@Override
	public void load(InputStream is) throws Exception {
		// A null stream, as from a missing resource, leaves the list unchanged instead of failing.
		if (is == null) {
			return;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(is);
		Element root = doc.getDocumentElement();
		// getElementsByTagName matches class elements at any depth below the root, not only direct
		// children.
		NodeList subNodes = root.getElementsByTagName("class");
		for (int i = 0; i < subNodes.getLength(); i++) {
			Node n = subNodes.item(i);
			// Each class, method and dependent element must carry the attributes read here; a
			// missing one makes getNamedItem return null and the call throws a
			// NullPointerException partway, keeping the classes already added.
			String clsName = n.getAttributes().getNamedItem("name")
					.getNodeValue();
			ClassDependence cd = new ClassDependence(clsName);
			// Only direct children are scanned; whitespace text nodes and other element names fall
			// through both checks.
			NodeList children = n.getChildNodes();
			for (int j = 0; j < children.getLength(); j++) {
				Node subn = children.item(j);
				String nodeName = subn.getNodeName();
				if ("dependent".equals(nodeName)) {
					String module = subn.getAttributes().getNamedItem("module")
							.getNodeValue();
					String since = subn.getAttributes().getNamedItem("since")
							.getNodeValue();
					cd.addDependency(module, since);
				}
				if ("method".equals(nodeName)) {
					String methodName = subn.getAttributes()
							.getNamedItem("name").getNodeValue();
				
					MethodDependence md = new MethodDependence(clsName,methodName);
					
					// The signature attribute is optional; without it the method matches any
					// requested signature in findMethodDependence.
					Node signatureNode = subn.getAttributes().getNamedItem("signature");
					
					if(signatureNode != null){
						String signature = signatureNode.getNodeValue();
						md.setSignature(signature);
					}
					
					NodeList mNodes = subn.getChildNodes();
					for (int k = 0; k < mNodes.getLength(); k++) {
						Node msubn = mNodes.item(k);
						if ("dependent".equals(msubn.getNodeName())) {
							String module = msubn.getAttributes()
									.getNamedItem("module").getNodeValue();
							String since = msubn.getAttributes()
									.getNamedItem("since").getNodeValue();
							md.addDependency(module, since);
						}
					}
					// Method entries keep their file order, which decides ties in
					// findMethodDependence.
					cd.getMethodDependencies().add(md);
				}
			}
			classDependencies.add(cd);
		}
	}

	@Override
	public ClassDependence findClassDependence(String className) {
		// Stored names use slashes, so a dotted query such as a.b.C matches the entry named a/b/C;
		// a name already in slash form passes unchanged.
		String namecpl = className.replace('.', '/');
		for (ClassDependence cd : classDependencies) {
			if (namecpl.equals(cd.getName())) {
				return cd;
			}
		}
		return null;
	}

	@Override
	public MethodDependence findMethodDependenceByName(String className,
			String methodName) {
		// A null signature only matches methods declared without one.
		return findMethodDependence(className, methodName, null);
	}
	
	@Override
	public MethodDependence findMethodDependence(String className,
			String methodName, String signature) {
		ClassDependence cd = this.findClassDependence(className);
		if (cd == null) {
			return null;
		}
		
		List<MethodDependence> mds = cd.getMethodDependencies();
		
		//find all target method with same name
		List<MethodDependence> targetMethods = new ArrayList<MethodDependence>();
		// Collects every overload with this name so that the signature can choose among them.
		for(MethodDependence md : mds){
			if(methodName.equals(md.getName())){
				targetMethods.add(md);
			}
		}
		
		//if not found
		if(targetMethods.size() < 1){
			return null;
			
		}
		
		
		//if found,process signature
		if(targetMethods.size() == 1){//只找到一个
			// With a single candidate, an unsigned entry matches any requested signature, while a
			// signed one must match exactly and never matches null.
			MethodDependence md = targetMethods.get(0);
			if(md.hasSignature()){
				if(md.getSignature().equals(signature)){
					return md;
				}
				return null;
			}else{
				return md;
			}
		}else if(targetMethods.size() > 1){//找到多个
			MethodDependence targetMD = null;
			// Among several candidates the first signed exact match wins; failing that, the last
			// unsigned candidate is returned, or null. Example: entries f with signature (I)V and
			// f without one; asking for (I)V returns the first, asking with null or (J)V returns
			// the unsigned one.
			for(MethodDependence md : targetMethods){
				if(md.hasSignature()){
					if(md.getSignature().equals(signature)){
						return md;
					}
				}else{
					targetMD = md;
				}
			}
			return targetMD;
		}else{
			return null;
		}
	}

	@Override
	public List<Dependence> getAllDependences() {
		// Class entries come first, then every class's method entries in load order.
		List<Dependence> dependences = new ArrayList<Dependence>();
		dependences.addAll(classDependencies);
		
		for(ClassDependence cd:classDependencies){
			dependences.addAll(cd.getMethodDependencies());
		}
		
		return dependences;
	}
	
	/**
	 * Null and empty module names are skipped so they never reach the module list.
	 */
	private void addNonEmptyKeys(Set<String> set,Map<String, String> map){
		Set<String> keys = map.keySet();
		for(String key : keys){
			if(key != null && !"".equals(key)){
				set.add(key);
			}
		}
	}
	
	@Override
	public Set<String> getAllModules() {
		// A TreeSet gives sorted module names, each appearing once however many classes or methods
		// name it.
		TreeSet<String> modules = new TreeSet<String>();
		
		for(ClassDependence cd: classDependencies){
			addNonEmptyKeys(modules, cd.getDependencies());
			for(MethodDependence md:cd.getMethodDependencies()){
				addNonEmptyKeys(modules, md.getDependencies());
			}
		}
		
		return modules;
	}

	public static DependenceResolver getDefault() {
		return INSTANCE;
	}

	@Override
	public void loadFromResource(String xmlFilePath) throws Exception {
		if (xmlFilePath == null) {
			return;
		}
		// The resource is looked up through this class's loader; if it is absent the null stream
		// is passed on and load ignores it, and the stream is closed even when parsing throws.
		ClassLoader cl = this.getClass().getClassLoader();
		InputStream in = cl.getResourceAsStream(xmlFilePath);
		try {
			this.load(in);
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}
}
