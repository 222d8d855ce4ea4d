/*
 * Works out which system modules must be upgraded for the API's dependences to hold. init loads
 * the dependence XML into the shared resolver, then asks TMS for the installed version of every
 * module it names. So init, or a load followed by loadVersions, must run before getUpdates or
 * getUpdatesFor give anything. Versions are ordered by VersionComparator, and each result pairs a
 * module's installed version with the one required.
 */
package com.landicorp.android.eptapi.dependence;

import android.content.Context;

import com.landicorp.android.eptapi.tms.TMS;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 版本工具类
 */
public class VersionTools {

	private Context context;

	private Comparator<String> comparator;

	/**
	 * Module name to installed version; loadVersions adds to it without clearing, so newer results
	 * overwrite older ones per module.
	 */
	private Map<String, String> versions;

	/**
	 * Single shared instance, reached through getInstance.
	 */
	private static VersionTools INSTANCE = new VersionTools();

	private VersionTools() {
		comparator = new VersionComparator();
		versions = new HashMap<String, String>();
	}

	// adds an update entry when the required version is above the system version
	private void addIfNewer(List<UpdateInfo> updates, String module,
                            String requiredVer, String systemVer) {

		// Any null argument skips the entry, so a module with no known installed version is never
		// reported by this path.
		if (module != null && requiredVer != null && systemVer != null
				&& comparator.compare(requiredVer, systemVer) > 0) {
			UpdateInfo u = new UpdateInfo();
			u.setModule(module);
			u.setSystemVersion(systemVer);
			u.setUpdateTo(requiredVer);
			updates.add(u);
		}
	}

    /**
     * 获取所有的系统应用需要升级的列表
     */
	public List<UpdateInfo> getUpdates() {
		// Map(name,since)
		Map<String, String> minVers = new HashMap<String, String>();
		// Keeps, per module, the highest version any class or method requires: with 1.2 and 1.10
		// both required, the comparator ranks field 10 above 2, so 1.10 is kept.
		List<Dependence> ds = DependenceResolver.DEFAULT.getAllDependences();

		for (Dependence d : ds) {
			Map<String, String> vs = d.getDependencies();
			Set<String> names = vs.keySet();
			for (String name : names) {
				String version = vs.get(name);
				if (minVers.containsKey(name)) {
					String oldVal = minVers.get(name);
					if (comparator.compare(oldVal, version) < 0) {
						minVers.put(name, version);
					}
				} else {
					minVers.put(name, version);
				}
			}
		}
		// Returns null, not an empty list, when no dependence names any module.
		if (minVers.isEmpty()) {
			return null;
		}

		List<UpdateInfo> updates = new ArrayList<UpdateInfo>();
		Set<String> keys = minVers.keySet();
		for (String key : keys) {
			// A module is listed when its installed version sorts below the required one; a module
			// with no known version is always listed, with an empty system version.
			if (versions.containsKey(key)) {
				String cur = versions.get(key);// current version of system
				String min = minVers.get(key);// the min version
				if (comparator.compare(cur, min) < 0) {
					// need to update
					UpdateInfo u = new UpdateInfo();
					u.setModule(key);
					u.setSystemVersion(versions.get(key));
					u.setUpdateTo(minVers.get(key));
					updates.add(u);
				}
			} else {
				UpdateInfo u = new UpdateInfo();
				u.setModule(key);
				u.setSystemVersion("");
				u.setUpdateTo(minVers.get(key));
				updates.add(u);
			}
		}

		return updates;
	}

	/**
	 * 获取指定的类、方法所在应用需要升级的列表
	 * 
	 * @param clsName
	 *            类全名
	 * @param methodName
	 *            方法名称
	 * @param methodSignature 
	 * 				方法签名,可为空
	 * @return 系统的模块更新信息列表
	 */
	public List<UpdateInfo> getUpdatesFor(String clsName, String methodName,String methodSignature) {
		// An unknown class yields an empty list rather than null.
		ArrayList<UpdateInfo> updates = new ArrayList<UpdateInfo>();
		DependenceResolver resolver = DependenceResolver.DEFAULT;
		Dependence cd = resolver.findClassDependence(clsName);

		if (cd == null) {
			return updates;
		}

		Dependence md = resolver.findMethodDependence(clsName, methodName,methodSignature);
		Map<String, String> clsVers = cd.getDependencies();
		
		//如果没有找到方法，仅查找类依赖
		if(md == null || md.getDependencies().isEmpty()){
			// Only class requirements apply when the method has no entry of its own or lists no
			// modules.
			Set<String> names = clsVers.keySet();
			for (String name : names) {
				addIfNewer(updates, name, clsVers.get(name), versions.get(name));
			}
			return updates;
		}

		Map<String, String> methodVers = md.getDependencies();

		// Without class requirements the method's own are checked alone.
		if (clsVers.isEmpty()) {
			Set<String> names = methodVers.keySet();
			for (String name : names) {
				addIfNewer(updates, name, methodVers.get(name), versions.get(name));
			}
		} else {
			// Every class module is paired with every method module. A shared module uses the
			// higher of its two versions, and other pairs add both, so one module can appear more
			// than once. Example: the class needs A 1.0 and B 2.0, and the method needs A 1.5.
			// Pair A–A adds A 1.5, and pair B–A adds B 2.0 and A 1.5 again, provided both exceed
			// the installed versions.
			Set<String> keys = clsVers.keySet();
			for (String key : keys) {
				Set<String> methodKeys = methodVers.keySet();
				for (String methodKey : methodKeys) {
					String classVersion = clsVers.get(key);
					String methodVersion = methodVers.get(methodKey);
					if (key.equals(methodKey)) {
						// 同一个模块，取大的依赖
						String curVer = versions.get(key);// 系统当前版本
						if (comparator.compare(classVersion, methodVersion) >= 0) {
							addIfNewer(updates, key, classVersion, curVer);
						} else {
							addIfNewer(updates, methodKey, methodVersion, curVer);
						}
					} else {
						addIfNewer(updates, key, classVersion, versions.get(key));
						addIfNewer(updates, methodKey, methodVersion, versions.get(methodKey));
					}
				}
			}
		}

		return updates;
	}
	
	/**
	 * @param context the context of application
	 */
	public void init(Context context) throws Exception{
		
		this.context = context;

		// The resource name is fixed; if it is absent nothing loads, and later queries find no
		// dependences.
		DependenceResolver.DEFAULT.loadFromResource("eptand-api-dependence.xml");

		// Must follow the load, since the module list sent to TMS comes from the loaded data.
		this.loadVersions();
	}
	
	public void loadVersions() {
		List<String> modules = new ArrayList<String>();
		// Copied in sorted order into a list that is passed to TMS.getVersions with the
		// /EPT_System/ path.
		Set<String> ms = DependenceResolver.DEFAULT.getAllModules();
		for (String m : ms) {
			modules.add(m);
		}
		TMS tms = new TMS();
		Map<String, String> vs = tms.getVersions("/EPT_System/", modules);
		versions.putAll(vs);
	}

	public static VersionTools getInstance() {
		return INSTANCE;
	}

	private class VersionComparator implements Comparator<String> {

		@Override
		public int compare(String s1, String s2) {
			// Null sorts below any string and equals only null.
			if (s1 == null && s2 == null) {
				return 0;
			} else if (s1 == null) {
				return -1;
			} else if (s2 == null) {
				return 1;
			}

			// Splits on runs of characters other than letters and digits, so 1.2-3 and 1_2_3 both
			// give fields 1, 2, 3.
			String[] fields1 = s1.split("[^a-zA-Z0-9]+");
			String[] fields2 = s2.split("[^a-zA-Z0-9]+");
			int len = Math.min(fields1.length, fields2.length);
			// Runs to len inclusive so that at that index at least one array has ended: a shorter
			// version with the same leading fields is smaller, e.g. 1.2 below 1.2.1.
			for (int i = 0; i <= len; i++) {
				if (i == fields1.length) {
					if (i == fields2.length) {
						return 0;
					} else {
						return -1;
					}
				} else if (i == fields2.length) {
					return 1;
				} else {
					// A field that is not a plain int stays at Integer.MAX_VALUE and ranks above
					// any number: 1.0b beats 1.5, because field 0b outranks 5.
					int n1 = Integer.MAX_VALUE;
					int n2 = Integer.MAX_VALUE;
					try {
						n1 = Integer.parseInt(fields1[i]);
					} catch (Exception e) {
					}
					try {
						n2 = Integer.parseInt(fields2[i]);
					} catch (Exception e) {
					}
					if (n1 != n2) {
						return n1 - n2;
					} else {
						// Equal numbers, or two non-numeric fields, fall back to string order, so
						// 01 sorts below 1 and alpha below beta.
						int c = fields1[i].compareTo(fields2[i]);
						if (c != 0) {
							return c;
						}
					}

				}
			}
			return 0;
		}

	}
}
