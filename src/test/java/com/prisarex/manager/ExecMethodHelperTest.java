/*
 * Runs configured methods as web calls. Request parameters, attributes, session and context values
 * are bound to the method's in-params by source and type, and the ExecBean carries the flag,
 * output map and error message. Each test starts from an empty USERS table and a fresh request on
 * the test context.
 */
package com.prisarex.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.prisarex.TestApp;
import com.prisarex.data.IMap;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class ExecMethodHelperTest {
	private MockHttpServletRequest request;

	@Before
	public void request() throws Exception {
		TestApp.users();
		request = new MockHttpServletRequest(TestApp.context);
	}

	/**
	 * Adds name and value pairs as request parameters; a repeated name adds another value.
	 */
	private ExecBean call(String method, String... params) {
		for (int i = 0; i < params.length; i += 2) {
			request.addParameter(params[i], params[i + 1]);
		}
		ExecBean bean = new ExecBean();
		bean.setMethodName(method);
		ExecMethodHelper.ExecWebCall(bean, request, new MockHttpServletResponse());
		return bean;
	}

	/**
	 * A fresh request keeps earlier parameters out; a refused call leaves flag 0, except an
	 * unknown method, which gives -1.
	 */
	private void assertRefused(String message, String method, String... params) {
		request = new MockHttpServletRequest(TestApp.context);
		ExecBean bean = call(method, params);
		assertEquals(message, bean.getErrMsg());
		assertEquals(method.equals("user.ghost") ? -1 : 0, bean.getFlag());
	}

	@Test
	public void webCallBindsTheRequestAndRunsTheMethod() {
		// The spaces around 李四 are trimmed, and age "20" becomes the integer 20.
		ExecBean bean = call("user.add", "name", " 李四 ", "age", "20");
		assertEquals(bean.getErrMsg(), 1, bean.getFlag());
		IMap user = AppCaller.ExeMethod("user.get", bean.getOutMap());
		assertEquals("李四", user.get("name"));
		assertEquals(20, user.get("age"));
	}

	@Test
	public void paramsAreBoundBySourceAndType() throws Exception {
		request.setAttribute("who", "attr");
		request.getSession().setAttribute("sess", "session");
		TestApp.context.setAttribute("app", "context");
		// Each value checks one binding: code trimmed, day a Date, price a Double, and flag TRUE a
		// Boolean. ids is split on commas, and who, sess and app come from request, session and
		// context. req is the request itself, level is 3 though no parameter gives it, person is a
		// user bean, and tags with qty become rows.
		ExecBean bean = call("user.echo", "code", " A1 ", "day", "2024-05-06", "price", "9.5", "flag", "TRUE",
				"ids", "1,2,3", "name", "张三", "age", "30", "tags", "a,b", "qty", "1,2");
		assertEquals(bean.getErrMsg(), 1, bean.getFlag());
		IMap out = bean.getOutMap();
		assertEquals("A1", out.get("code"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-06"), out.get("day"));
		assertEquals(9.5, out.get("price"));
		assertEquals(true, out.get("flag"));
		assertArrayEquals(new String[] { "1", "2", "3" }, (String[]) out.get("ids"));
		assertEquals("attr", out.get("who"));
		assertEquals("session", out.get("sess"));
		assertEquals("context", out.get("app"));
		assertSame(request, out.get("req"));
		assertEquals(3, out.get("level"));
		IMap person = (IMap) out.get("person");
		assertEquals("user", person.getClassName());
		assertEquals(30, person.get("age"));
		List<IMap> rows = (List<IMap>) out.get("rows");
		assertEquals(2, rows.size());
		// Rows pair the nth comma part of each parameter, so row 2 has tags b and qty 2.
		assertEquals("b", rows.get(1).get("tags"));
		assertEquals(2, rows.get(1).get("qty"));

		request = new MockHttpServletRequest(TestApp.context);
		// Repeated name values give one users row each.
		out = call("user.echo", "code", "A", "tags", "a", "name", "x", "name", "y").getOutMap();
		assertEquals("y", ((List<IMap>) out.get("users")).get(1).get("name"));
	}

	@Test
	public void missingAndMalformedParamsStopTheCall() {
		// In order: missing required name, non-numeric age, missing code, qty without tags, tags
		// with fewer parts than qty, an ENTITY param, and an unknown method.
		assertRefused("请输入名称", "user.add", "age", "20");
		assertRefused("年龄类型不正确！", "user.add", "name", "x", "age", "abc");
		assertRefused("编号未填写！", "user.echo");
		assertRefused("tags数值为空！", "user.echo", "code", "A", "qty", "1");
		assertRefused("tags未填写！", "user.echo", "code", "A", "tags", "a", "qty", "1,2");
		assertRefused("系统暂时不支持ENTITY类型！", "user.entity", "e", "x");
		assertRefused("找不到方法：user.ghost", "user.ghost");
	}

	@Test
	public void pathsAndParameterMaps() {
		// The /app/ prefix and trailing slash are stripped, slashes become dots, and the remaining
		// path is stored as attribute pageurl; a path without the /app/ prefix, such as user/add,
		// gives an empty name.
		assertEquals("user.add", ExecMethodHelper.pathToMethodName("/app/user/add/", request));
		assertEquals("user/add", request.getAttribute("pageurl"));
		assertEquals("", ExecMethodHelper.pathToMethodName("user/add", request));
		request.addParameter("a", new String[] { "1", "2" });
		// Several values of one parameter are joined with commas.
		assertEquals("1,2", ExecMethodHelper.getParameterMap(request).get("a"));
	}
}
