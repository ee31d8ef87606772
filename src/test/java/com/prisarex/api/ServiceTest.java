/*
 * Runs methods by name through Service.execute on the brickBean service and checks how failures
 * reach the caller. BusinessException and BrickException pass through unchanged, while any other
 * exception arrives wrapped in a BrickException as its cause. This includes reflection's
 * NoSuchMethodException for an unknown name.
 */
package com.prisarex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prisarex.TestApp;
import com.prisarex.data.DataMap;
import com.prisarex.data.IMap;
import com.prisarex.exception.BrickException;
import com.prisarex.exception.BusinessException;
import com.prisarex.manager.ContextUtil;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceTest {
	private static Service service;

	@BeforeClass
	public static void start() {
		TestApp.start();
		service = (Service) ContextUtil.getSpringBean("brickBean");
	}

	@Test
	public void executeRunsTheDeclaredMethod() {
		IMap in = new DataMap();
		// assertSame proves the very input map comes back, not a copy.
		assertSame(in, service.execute("echo", in));
	}

	@Test
	public void frameworkAndBusinessFailuresPassThroughOthersAreWrapped() {
		try {
			service.execute("fail", new DataMap());
			fail();
		} catch (BusinessException e) {
			assertEquals("余额不足", e.getMessage());
		}
		IMap unknownField = new DataMap();
		unknownField.put("nickname", "x");
		try {
			service.execute("add", unknownField);
			fail();
		} catch (BrickException e) {
			// The mapped user bean refuses the unknown key while add copies the input into it.
			assertEquals("nickname> property not exist", e.getMessage());
		}
		try {
			service.execute("crash", new DataMap());
			fail();
		} catch (BrickException e) {
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
		try {
			service.execute("lost", new DataMap());
			fail();
		} catch (BrickException e) {
			assertTrue(e.getCause() instanceof NoSuchMethodException);
		}
	}
}
