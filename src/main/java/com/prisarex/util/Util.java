/*
 * Provides the null and emptiness checks used by the other helpers, shortcuts that throw
 * BrickException, a digit test, and a file lookup under the servlet context's real path. Emptiness
 * is judged through toString(): a value counts as empty when it is null or its string form has
 * length zero. The array overloads pass only when every element passes that test.
 */
package com.prisarex.util;

import com.prisarex.exception.BrickException;
import com.prisarex.manager.ContextUtil;

import java.io.File;

@SuppressWarnings("unchecked")
public class Util {
	public static final String SORT_DESC="desc";
	public static final String SORT_ASC="asc";
	
	/**
	 * 检查是否为空，转换成默认值
	 * @param str
	 * @param defaultValue
	 * @return
	 */
	public static String checkNulltoDefault(String str,String defaultValue){
		// Only null or a zero-length string form is replaced, so " " is returned unchanged.
		if(checkNull(str)){
			return defaultValue;
		}
		return str;
	}
	
	/**
	 * 检查字符串是否为空
	 * @param str
	 * @return boolean
	 */
	public static boolean checkStringNotNull(String str){
		if(str==null||"".equals(str)){
			return false;
		}
		return true;
	}
	
	/**
	 * 检查对象是否为空
	 * @param obj
	 * @return boolean
	 */
	public static boolean checkNotNull(Object obj) {
		if (obj == null)
			return false;
		if (obj.toString().length() > 0) {// 过滤空串
			return true;
		}
		return false;
	}

	public static boolean checkNull(Object v) {
		if (v == null) {
			return true;
		}
		if (v.toString().length() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * 抛出异常
	 * @param msg
	 */
	public static void throwException(String msg) throws RuntimeException {
		// Never returns normally; every call ends by throwing BrickException.
		throw new BrickException(msg);
	}
	
	/**
	 * 抛出异常
	 * @param msg
	 */
	public static void throwException(String msg, Throwable throwable)
			throws RuntimeException {
		throw new BrickException(msg, throwable);
	}
	
	/**
	 * 检查对象数组是否全部都不为空(不为空,不为空串,长度>0)
	 * @param arrays
	 * @return 
	 */
	public static boolean checkNotNull(Object[] arrays) {
		// An array's default toString is never empty, so this only catches null, and the length
		// test below handles empty arrays.
		if (checkNull(arrays)) {
			return false;
		}
		if (arrays.length <= 0) {
			return false;
		}
		// Stops at the first element that is null or has an empty string form; for example, {"a",
		// ""} gives false.
		for (Object item : arrays) {
			if (!Util.checkNotNull(item)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 检查字符串数组是否全部都不为空(不为空,不为空串,长度>0)
	 * @param arrays
	 * @return 
	 */
	public static boolean checkNotNull(String[] arrays) {
		if (arrays == null || arrays.length <= 0) {
			return false;
		}
		for (String item : arrays) {
			if (!Util.checkNotNull(item)) {
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * 判断字符串是否是整型数字
	 * @param string
	 * @return
	 */
	public static boolean checkNum(String string){
		// matches needs the whole string to be one or more ASCII digits, so "" and "-5" give
		// false, and a null argument throws NullPointerException.
		return string.matches("\\d+");
	}

	
	public static void main(String[] args) {
		
		System.out.println(checkNum(""));
	}
	
	

	/**
	 * 检查路径是否存在
	 * 
	 * @param xmlPath
	 * @return 返回文件这个抽象文件
	 */

	public static File fileExist(String xmlPath) {

		// First candidate: the context root, then the platform separator, then xmlPath.
		String pathByProperties = new StringBuilder(String.valueOf(
				ContextUtil.servletContext.getRealPath(""))).append(File.separator).append(xmlPath).toString();

		File file = new File(pathByProperties);
		if (!file.exists()) {
			// Falls back to WEB-INF/classes under the same root. If neither location exists,
			// BrickException is thrown naming xmlPath.
			String pathByClasses = new StringBuilder(String.valueOf(
					ContextUtil.servletContext.getRealPath("")))
					.append("/WEB-INF/classes/").append(xmlPath).toString();
			file = new File(pathByClasses);
			if (!file.exists()) {
				throw new BrickException(xmlPath + " 文件不存在!");
			}
		}

		return file;
	}
	
	

	
	
}
