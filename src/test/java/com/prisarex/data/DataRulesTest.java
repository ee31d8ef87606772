/*
 * Pins the rules of the data classes: DataMap keys ignore case, and a mapped bean refuses unknown
 * keys and counts as empty until its primary key has a value. It also covers copying fields by
 * name, parsing type and source names, ParamBean defaults that must parse as their type,
 * OrderBean's key order and direction values, and Util's string checks.
 */
package com.prisarex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prisarex.TestApp;
import com.prisarex.exception.BrickException;
import com.prisarex.manager.BeanFactory;
import com.prisarex.util.MapUtils;
import com.prisarex.util.Util;

import org.junit.Test;

public class DataRulesTest {

	@Test
	public void dataMapKeysIgnoreCaseAndMetaRefusesUnknownKeys() {
		IMap plain = new DataMap();
		plain.put("Name", "a");
		// get and remove both match keys regardless of case.
		assertEquals("a", plain.get("NAME"));
		assertEquals("a", plain.remove("name"));
		assertTrue(plain.isEmpty());

		TestApp.start();
		IMap user = BeanFactory.getClassBean("user");
		try {
			// Even reading an unknown key from a mapped bean throws.
			user.get("nickname");
			fail();
		} catch (BrickException expected) {
		}
		assertEquals("integer", user.getFieldType("age"));
		user.put("name", "a");
		// isEmpty looks at the primary key only: a name alone or an empty id still counts as
		// empty, and id 7 does not.
		assertTrue("no primary yet", user.isEmpty());
		user.put("id", "");
		assertTrue(user.isEmpty());
		user.put("id", "7");
		assertFalse(user.isEmpty());
	}

	@Test
	public void mapFieldsAreCopiedByNameOrAllButTheNamedOnes() {
		IMap src = new DataMap();
		src.put("a", 1);
		src.put("b", 2);
		src.put("c", 3);
		IMap some = new DataMap();
		// Names are a comma list matched regardless of case, so a,C copies a and c.
		MapUtils.copyMapField(src, "a,C", some);
		assertEquals(2, some.size());
		assertEquals(3, some.get("c"));
		IMap rest = new DataMap();
		// Copies all but B, leaving a and c.
		MapUtils.copyMapRemoveField(src, "B", rest);
		assertEquals(2, rest.size());
		assertNull(rest.get("b"));
	}

	@Test
	public void typeAndSourceNamesParse() {
		assertEquals(DataTypes.DATE, DataTypes.toDataType("Date"));
		assertEquals(DataTypes.LIST, DataTypes.toDataType("list"));
		// A numeric string is taken as the type code itself; unknown or empty names fall back to
		// STRING.
		assertEquals(4, DataTypes.toDataType("4"));
		assertEquals(DataTypes.STRING, DataTypes.toDataType("other"));
		assertEquals(DataTypes.STRING, DataTypes.toDataType(""));
		// context gives INAPPLICATION, app.context gives CONTEXT, and null gives INPARAMETER.
		assertEquals(ParamSourceTypes.INAPPLICATION, ParamSourceTypes.toInSourceType("context"));
		assertEquals(ParamSourceTypes.CONTEXT, ParamSourceTypes.toInSourceType("app.context"));
		assertEquals(ParamSourceTypes.INPARAMETER, ParamSourceTypes.toInSourceType(null));
		// Out names match regardless of case: SESSION gives TOSESSION, and attr gives TOREQUEST.
		assertEquals(ParamSourceTypes.TOSESSION, ParamSourceTypes.toOutSourceType("SESSION"));
		assertEquals(ParamSourceTypes.TOREQUEST, ParamSourceTypes.toOutSourceType("attr"));
	}

	@Test
	public void defaultsMustParseAsTheirType() {
		ParamBean param = new ParamBean();
		param.setType(DataTypes.DATE);
		// A date default in yyyy-MM-dd form is kept as written.
		param.setDefaultValue("2024-05-06");
		assertEquals("2024-05-06", param.getDefaultValue());
		for (int type : new int[] { DataTypes.INTEGER, DataTypes.DATE, DataTypes.DOUBLE }) {
			param.setType(type);
			try {
				// x parses as none of integer, date or double, so each type refuses it.
				param.setDefaultValue("x");
				fail("type " + type);
			} catch (BrickException expected) {
			}
		}
		param.setType(DataTypes.LOGIC);
		param.setSource(ParamSourceTypes.CONTEXT);
		try {
			// With a LOGIC type and CONTEXT source, a null class name is refused.
			param.setClassName(null);
			fail();
		} catch (BrickException expected) {
		}
	}

	@Test
	public void orderKeepsKeysInOrder() {
		OrderBean order = new OrderBean();
		order.put("b", OrderBean.DESC);
		order.put("a");
		// Keys keep insertion order, and a direction other than DESC, here 5, reads as asc.
		order.put("c", 5);
		assertEquals("[b, a, c]", order.keySet().toString());
		assertEquals("desc", order.get("b"));
		assertEquals("asc", order.get("c"));
	}

	@Test
	public void utilChecks() {
		// checkNum accepts digits only, so a minus sign fails. checkNotNull fails on any empty
		// element but accepts a blank string, and checkNulltoDefault replaces an empty value.
		assertTrue(Util.checkNum("007"));
		assertFalse(Util.checkNum("-1"));
		assertFalse(Util.checkNotNull(new String[] { "a", "" }));
		assertTrue(Util.checkNotNull(" "));
		assertEquals("d", Util.checkNulltoDefault("", "d"));
	}
}
