/*
 * Static helpers: one reports the device's primary CPU ABI, the other merges two bundle sets into
 * one entry per bundle name.
 */
package com.meituan.android.loader.impl.utils;

import android.os.Build;

import com.meituan.android.loader.impl.DynFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DynUtils {

	
	public static String getCpuAbi(){
		String cpuAbi = Build.CPU_ABI;
		return cpuAbi;
	}
	
	/**
	 * A null first set returns null, and a null second set returns the first set itself. Otherwise
	 * entries from apkDowned win: {a(v1)} with {a(v2), b} gives {a(v1), b}. A duplicate name
	 * inside apkDowned keeps whichever entry is iterated last.
	 */
	public static Set<DynFile> mergeByBundleName(Set<DynFile> apkDowned, Set<DynFile> bundleSetDown){
		Set<DynFile> res = new HashSet<DynFile>(20);
		HashMap<String , DynFile> tmp = new HashMap<String , DynFile>(20);
		if(apkDowned == null){
			return null;
		}
		if(bundleSetDown == null){
			return apkDowned;
		}
		for(DynFile dynFile: apkDowned){
			tmp.put(dynFile.getBundleName() , dynFile);
		}
		for(DynFile dynFile: bundleSetDown){
			if(!tmp.containsKey(dynFile.getBundleName())){
				tmp.put(dynFile.getBundleName() , dynFile);
			}
		}
		// The result is a HashSet, so input order is not kept.
		Set<Map.Entry<String, DynFile>> entrySets = tmp.entrySet();
		for(Map.Entry<String, DynFile> entry : entrySets){
			res.add(entry.getValue());
		}
		return res;
	}
	
	
}
