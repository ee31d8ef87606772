/*
 * Checks start-up of the test web app. Configured methods and mapped classes are registered at
 * start, and reloading clears and refills both registries. A context whose files cannot be loaded
 * makes LoadProject and reloadProject return false instead of throwing.
 */
package com.prisarex.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.prisarex.TestApp;
import com.prisarex.manager.BeanFactory;
import com.prisarex.manager.ContextUtil;
import com.prisarex.manager.LoadModuleManager;

import javax.servlet.ServletContextEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;

public class StartTest {

	@BeforeClass
	public static void start() {
		TestApp.start();
	}

	@Test
	public void startLoadsModulesNamedByInitPropertiesAndBeansByDefaultName() {
		// modules.xml comes from init.properties, beans.xml keeps its default path, and its mapping
		// file is found under WEB-INF/classes.
		assertNotNull(LoadModuleManager.getLoadManager().get("user.add"));
		// The user class maps to table USERS.
		assertEquals("USERS", BeanFactory.getDbBean("user").getTableName());
	}

	@Test
	public void reloadClearsBothRegistriesBeforeLoadingAgain() {
		// Loading the same files without clearing would fail on the names already registered.
		assertTrue(InitLoad.reloadProject());
		assertTrue(InitLoad.reloadProject());
		assertNotNull(LoadModuleManager.getLoadManager().get("user.add"));
	}

	@Test
	public void filesThatCannotBeLoadedGiveFalseInsteadOfFailing() {
		// This context's root holds none of the app's files, so both loads fail; finally restores
		// the real context and reloads so later tests see the registries again.
		MockServletContext empty = new MockServletContext("webroot/WEB-INF/config");
		try {
			new ServletListener().contextInitialized(new ServletContextEvent(empty));
			assertFalse(InitLoad.LoadProject());
			assertFalse(InitLoad.reloadProject());
		} finally {
			ContextUtil.initContextUtil(TestApp.context);
			assertTrue(InitLoad.reloadProject());
		}
	}
}
