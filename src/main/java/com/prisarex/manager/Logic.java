package com.prisarex.manager;

/**
 * Keeps a class name per thread.
 */
public class Logic {
	private static final ThreadLocal realClassName = new ThreadLocal();

	public static String getRealClassName() {
		return (String) realClassName.get();
	}

	/**
	 * Null is ignored, so the thread keeps its previous value.
	 */
	public static void setRealClassName(String className) {
		if (className != null) {
			realClassName.set(className);
		}
	}
}
