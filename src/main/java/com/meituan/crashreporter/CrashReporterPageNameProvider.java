package com.meituan.crashreporter;

/**
 * Supplies the class that stands for a page.
 */
public interface CrashReporterPageNameProvider {

	/**
	 * @return 页面对应的class
	 */
	Class getPageClass();
}
