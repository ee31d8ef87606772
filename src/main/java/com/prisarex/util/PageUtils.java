/*
 * Builds URL query strings from HTTP request parameters for paging links, and reads the page size
 * from a classpath properties file. getPagePath emits every parameter except the names in
 * attributes, while getPagePathRequireAttribute emits only those names, in the array's order. Both
 * use the first value of each parameter, URL-encode it as UTF-8, join the pairs with '&' and drop
 * the trailing separator.
 */
package com.prisarex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class PageUtils {
	/**
	 * 获取请求参数中的分页参数，用于js分页控件中的参数path
	 * 
	 * @param req
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getPagePath(HttpServletRequest req,
			String[] attributes) {
		StringBuffer page = new StringBuffer("");
		Map<String, String[]> map = req.getParameterMap();
		boolean flag = false;
		if (Util.checkNotNull(map)) {
			Iterator iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				// The array check fails if any element is null or empty. A single such element
				// therefore turns off every exclusion, and all parameters are emitted.
				if (Util.checkNotNull(attributes)) {
					boolean isFlag = false;
					for (String attr : attributes) {
						if (key.toLowerCase().equals(attr.toLowerCase())) {
							isFlag = true;
							break;
						}
					}
					if (isFlag) {
						continue;
					}
				}
				String values[] = map.get(key);
				// currentPageNO is skipped by an exact, case-sensitive match regardless of
				// attributes. Parameters whose first value is empty are skipped too.
				if ("currentPageNO".equals(key) || values.length <= 0
						|| "".equals(values[0])) {
					continue;
				}
				try {
					page.append(key).append("=")
							.append(URLEncoder.encode(values[0], "UTF-8"))
							.append("&");
					flag = true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// flag is set only after an append, so the last character is always '&'; for example,
			// "a=1&b=2&" becomes "a=1&b=2".
			if (flag) {
				page.deleteCharAt(page.length() - 1);
			}
			return page.toString();
		}
		return "";
	}

	/**
	 * 获取请求参数中的分页参数，用于js分页控件中的参数path
	 * 
	 * @param req
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getPagePathRequireAttribute(HttpServletRequest req,
			String[] attributes) {
		StringBuffer page = new StringBuffer("");
		Map map = req.getParameterMap();
		boolean flag = false;
		if (Util.checkNotNull(map)) {
			// attributes must not be null; the output follows its order.
			for (String attr : attributes) {
				String[] values = (String[]) map.get(attr);
				// Resolves to the String[] overload, which skips the parameter when it is absent
				// or when any of its values is empty, not only the first.
				if (!Util.checkNotNull(values)) {
					continue;
				}
				try {
					page.append(attr).append("=")
							.append(URLEncoder.encode(values[0], "UTF-8"))
							.append("&");
					flag = true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		if (flag) {
			page.deleteCharAt(page.length() - 1);
		}
		return page.toString();
	}

	public static int loadPagePerNum() {
		Properties prop = new Properties();
		try {
			InputStream in = PageUtils.class
					.getResourceAsStream("/com/prisarex/resuource/page.properties");
			prop.load(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException("加载配置文件错误——page.properties！");
		}
		// Throws NumberFormatException when page_per_num is missing or not an integer.
		return Integer.parseInt(prop.getProperty("page_per_num"));
	}
}
