/*
 * Checks the mapped-class registry. The test app's user mapping gives column and property lookups
 * and beans that accept only its properties. Unknown class names are refused. Mapping XML parsed
 * here either registers new classes or is refused with a message naming the problem.
 */
package com.prisarex.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prisarex.TestApp;
import com.prisarex.data.DBBean;
import com.prisarex.data.DataConfigBean;
import com.prisarex.data.IMap;
import com.prisarex.exception.BrickException;
import com.prisarex.exception.BusinessException;

import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoadBeanManagerTest {

	@BeforeClass
	public static void start() {
		TestApp.start();
	}

	/**
	 * Wraps the class elements in a mapping root and registers them in the shared registry, where
	 * a taken name is refused, as the duplicate user shows.
	 */
	private static void parse(String classes) throws Exception {
		LoadBeanManager.getLoadBeanManager().parseBeanXML(
				new SAXBuilder().build(new StringReader("<mapping>" + classes + "</mapping>")));
	}

	private static void assertRefused(String classes, String message) throws Exception {
		try {
			parse(classes);
			fail("loaded: " + classes);
		} catch (BrickException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(message));
		}
	}

	@Test
	public void mappedClassGivesTableColumnsAndAMapOfItsProperties() {
		DBBean db = BeanFactory.getDbBean("user");
		// getOfColumn looks up by column name, and getKeyOfColumn gives the property name for a
		// column.
		DataConfigBean id = (DataConfigBean) db.getOfColumn("ID");
		assertEquals("id", id.getName());
		assertTrue(id.isPrimary() && id.isAutoInCrement());
		assertEquals("age", db.getKeyOfColumn("AGE"));
		assertFalse(((DataConfigBean) db.getOfProperty("note")).isField());
		assertTrue(((DataConfigBean) db.getOfProperty("name")).isField());

		IMap user = BeanFactory.getClassBean("user");
		// Keys ignore case, so NAME sets name.
		user.put("NAME", "张三");
		assertEquals("张三", user.get("name"));
		assertEquals("user", user.getClassName());
		try {
			user.put("nickname", "x");
			fail();
		} catch (BrickException expected) {
		}
	}

	@Test
	public void unknownClassesAreRefused() {
		try {
			// The lookups fail differently: BrickException for a bean, BusinessException for its
			// DBBean.
			BeanFactory.getClassBean("ghost");
			fail();
		} catch (BrickException expected) {
		}
		try {
			BeanFactory.getDbBean("ghost");
			fail();
		} catch (BusinessException expected) {
		}
	}

	@Test
	public void idByNestedColumnGeneratorOneAndCompositeKeys() throws Exception {
		// counter nests its column in a column element and uses generator class 1, which marks it
		// primary and auto-increment; grant has a two-part composite key and a field property.
		parse("<class name='counter' table='C'><id name='no' type='integer'><column name='NO'/><generator class='1'/></id></class>"
				+ "<class name='grant' table='G'><composite-id><key-property name='userId' type='integer' column='USER_ID'/>"
				+ "<key-property name='role' type='string' column='ROLE'/></composite-id>"
				+ "<property name='since' type='date' column='SINCE' fieldtype='field'/></class>");
		DataConfigBean no = (DataConfigBean) BeanFactory.getDbBean("counter").getOfColumn("NO");
		assertTrue(no.isPrimary() && no.isAutoInCrement());
		DBBean grant = BeanFactory.getDbBean("grant");
		// getKeyOfProperty maps a property to its column.
		assertEquals("ROLE", grant.getKeyOfProperty("role"));
		assertTrue(((DataConfigBean) grant.getOfProperty("since")).isField());
		assertEquals("userId", grant.getKeyOfColumn("USER_ID"));
	}

	@Test
	public void badMappingsAreRefused() throws Exception {
		String cls = "<class name='bad' table='B'><id name='id' type='integer' column='ID'/>";
		// Each mapping breaks one rule: a class name already registered, a property repeating the
		// id's name or column, a non-numeric length, a missing type, a nested column without a
		// name, or an id without a column.
		assertRefused("<class name='user' table='U'/>", "class mapping exist!");
		assertRefused(cls + "<property name='id' type='string' column='X'/></class>", "property name exist!");
		assertRefused(cls + "<property name='x' type='string' column='ID'/></class>", "property column exist!");
		assertRefused(cls + "<property name='x' type='string' column='X' length='ten'/></class>", "propertyLength not is number");
		assertRefused(cls + "<property name='x' column='X'/></class>", "propertyType is null");
		assertRefused(cls + "<property name='x' type='string'><column length='3'/></property></class>", "propertyColumnName is null");
		assertRefused("<class name='bad' table='B'><id name='id' type='integer'/></class>", "id`s column is null");
		// A class refused midway is not registered.
		try {
			BeanFactory.getDbBean("bad");
			fail("a refused class stays unmapped");
		} catch (BusinessException expected) {
		}
	}
}
