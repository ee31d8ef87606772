/*
 * Tests that parsing module XML registers methods under package-qualified names with their
 * parameters, that agents reuse another method's definition, and that malformed modules are
 * rejected. All tests share one manager. The "user" package is expected to be registered before
 * any test runs. Tests that parse extra fragments add to that shared state, so names they register
 * stay visible to later lookups.
 */
package com.prisarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prisarex.TestApp;
import com.prisarex.data.DataTypes;
import com.prisarex.data.MethodBean;
import com.prisarex.data.ParamBean;
import com.prisarex.data.ParamSourceTypes;
import com.prisarex.exception.BrickException;

import java.io.StringReader;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoadModuleManagerTest {

	/**
	 * Held statically, so every test reads from and writes to the same registry.
	 */
	private static final LoadModuleManager modules = LoadModuleManager.getLoadManager();

	@BeforeClass
	public static void start() {
		TestApp.start();
	}

	private static void parse(String packages) throws Exception {
		// Wrapping each fragment in a modules root lets a test pass only its package elements.
		modules.parseConfigXML(new SAXBuilder().build(new StringReader("<modules>" + packages + "</modules>")));
	}

	/**
	 * Passes only if a BrickException is thrown and its message ends with the expected text. The
	 * suffix check tolerates a prefix and, as the p.q case shows, a parameter path appended to the
	 * message.
	 */
	private static void assertRefused(String packages, String message) throws Exception {
		try {
			parse(packages);
			fail("loaded: " + packages);
		} catch (BrickException e) {
			// Uses the actual message as the assertion text, so a mismatch shows what was thrown.
			assertTrue(e.getMessage(), e.getMessage().endsWith(message));
		}
	}

	@Test
	public void methodsAreRegisteredByPackageAndNameWithTheirParams() {
		MethodBean add = modules.get("user.add");
		assertEquals("com.prisarex.UserService", add.getRealclass());
		assertEquals("add", add.getMethodName());
		assertTrue(add.getTrans());
		assertEquals("main", add.getDBName());
		assertNull(add.getSpringBean());
		assertEquals("userService", modules.get("user.get").getSpringBean());
		assertFalse(modules.get("user.get").getTrans());
		assertEquals(1, add.getOutParams().size());

		ParamBean name = add.getInParams().get(0);
		assertEquals(1, name.getCheck());
		assertEquals("请输入名称", name.getErrMsg());
		assertEquals("年龄", add.getInParams().get(1).getRemark());

		// Parameters are looked up by position: index 9 takes the constant default "3", index 10
		// is a logic parameter with two sub-parameters, and index 5 is read from an attribute.
		List<ParamBean> echo = modules.get("user.echo").getInParams();
		ParamBean level = echo.get(9);
		assertEquals(ParamSourceTypes.VALUE, level.getSource());
		assertEquals("3", level.getDefaultValue());
		assertEquals(DataTypes.LOGIC, echo.get(10).getType());
		assertEquals(2, echo.get(10).getSubParams().size());
		assertEquals(ParamSourceTypes.INATTRIBUTE, echo.get(5).getSource());
	}

	@Test
	public void agentsReuseTheirMethod() throws Exception {
		MethodBean get = modules.get("user.get");
		MethodBean find = modules.get("user.find");
		assertEquals(get.getRealclass(), find.getRealclass());
		assertEquals("get", find.getMethodName());
		// Same list instance, not an equal copy, while the database name is set per agent.
		assertSame(get.getInParams(), find.getInParams());
		assertEquals("other", find.getDBName());

		// The agent declares no database or transaction, so it is expected to take "main" and the
		// transactional flag from user.add.
		parse("<package name='agents'><agent name='put' method='user.add'/>"
				+ "<method name='logged' realclass='X' methodname='m'><log><inparam name='who'/></log></method></package>");
		MethodBean put = modules.get("agents.put");
		assertEquals("main", put.getDBName());
		assertTrue(put.getTrans());
		assertEquals("who", modules.get("agents.logged").getLogParams().get(0).getName());
	}

	@Test
	public void badModulesAreRefused() throws Exception {
		String method = "<package name='bad'><method name='m' realclass='X' methodname='m'>";
		// Refused because user.add is already registered.
		assertRefused("<package name='user'><method name='add' realclass='X' methodname='m'/></package>", "方法已经存在");
		assertRefused("<package name='bad'><method realclass='X' methodname='m'/></package>", "方法名为空");
		assertRefused("<package name='bad'><method name='m' methodname='m'/></package>", "方法类为空");
		assertRefused("<package name='bad'><method name='m' realclass='X'/></package>", "方法具体实现为空");
		assertRefused("<package name='bad'><agent name='a' method='user.ghost'/></package>", "代理方法找不到");
		assertRefused(method + "<inparams><inparam type='string'/></inparams></method></package>", "参数名称为空");
		assertRefused(method + "<inparams><inparam name='p'/></inparams></method></package>", "参数类型为空");
		assertRefused(method + "<inparams><inparam name='p' type='logic'><inparam name='q'/></inparam></inparams></method></package>",
				"参数子参数类型为空p.q");
		// A non-numeric check value fails with NumberFormatException rather than BrickException,
		// so it cannot go through assertRefused.
		try {
			parse(method + "<inparams><inparam name='p' type='string' check='yes'/></inparams></method></package>");
			fail();
		} catch (NumberFormatException expected) {
		}
		// None of the rejected fragments may leave bad.m registered.
		assertNull(modules.get("bad.m"));
	}
}
