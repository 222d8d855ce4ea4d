/*
 * Holds only a Context given at construction; nothing here reads it.
 */
package com.meituan.android.base.analyse;

import android.content.Context;

public class ModuleObserver {

	private Context context;

	public ModuleObserver(Context context) {
		this.context = context;
	}
	
}
