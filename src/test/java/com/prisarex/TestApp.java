package com.prisarex;

import com.prisarex.dao.DAO;
import com.prisarex.data.IMap;
import com.prisarex.init.ServletListener;
import com.prisarex.manager.BeanFactory;
import com.prisarex.manager.ContextUtil;

import java.sql.Connection;

import javax.servlet.ServletContextEvent;

import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoader;

/**
 * Starts the test web app (src/test/resources/webroot) once, as a container does from web.xml:
 * Spring's root context, then ServletListener.
 */
public class TestApp {
	public static MockServletContext context;
	public static DAO dao;

	public static synchronized void start() {
		if (context != null) {
			return;
		}
		context = new MockServletContext("webroot");
		new ContextLoader().initWebApplicationContext(context);
		new ServletListener().contextInitialized(new ServletContextEvent(context));
		dao = (DAO) ContextUtil.getSpringBean("dao");
	}

	/** Empties USERS, then adds one user for each name and age pair; returns the last id. */
	public static Object users(Object... nameAge) throws Exception {
		start();
		Connection conn = dao.getConnection();
		conn.createStatement().execute("delete from USERS");
		conn.close();
		Object id = null;
		for (int i = 0; i < nameAge.length; i += 2) {
			id = dao.insert(put(BeanFactory.getClassBean("user"), "name", nameAge[i], "age", nameAge[i + 1]));
		}
		return id;
	}

	/** Puts each key and value pair into map and returns it. */
	public static IMap put(IMap map, Object... pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}
}
