/*
 * Calls configured methods by name through AppCaller.ExeMethod on an emptied USERS table. The
 * failures tried here all reach the caller as a BusinessException whose message contains the
 * expected text, from an unknown name to a refused property.
 */
package com.prisarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prisarex.TestApp;
import com.prisarex.data.DataMap;
import com.prisarex.data.IMap;
import com.prisarex.exception.BusinessException;

import org.junit.Before;
import org.junit.Test;

public class AppCallerTest {

	@Before
	public void empty() throws Exception {
		TestApp.users();
	}

	private static IMap in(Object... pairs) {
		return TestApp.put(new DataMap(), pairs);
	}

	private static void assertFails(String method, IMap in, String message) {
		try {
			AppCaller.ExeMethod(method, in);
			fail(method);
		} catch (BusinessException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void runsConfiguredMethodsOnBrickBeanAndOnTheirSpringBean() {
		Object id = AppCaller.ExeMethod("user.add", in("name", "张三", "age", 30)).get("id");
		IMap user = AppCaller.ExeMethod("user.get", in("id", id));
		assertEquals("张三", user.get("name"));
		// user.find runs on another Spring bean than brickBean and still reads the inserted row.
		assertEquals(30, AppCaller.ExeMethod("user.find", in("id", id)).get("age"));
	}

	@Test
	public void failuresBecomeBusinessExceptions() {
		// In order: no configured method, a BusinessException passed through, a configured method
		// with no Java method, and a mapped bean refusing an unknown key.
		assertFails("user.ghost", in(), "user.ghost方法不存在");
		assertFails("user.fail", in(), "余额不足");
		assertFails("user.lost", in(), "找不到类方法！ lost");
		assertFails("user.add", in("nickname", "x"), "nickname> property not exist");
	}
}
