/*
 * Holds one class name per thread. setRealClassName ignores null, keeping the earlier value.
 */
package com.prisarex.manager;

public class Logic {
	private static final ThreadLocal<String> realClassName = new ThreadLocal<String>();

	public static String getRealClassName() {
		return realClassName.get();
	}

	public static void setRealClassName(String className) {
		if (className != null) {
			realClassName.set(className);
		}
	}
}
