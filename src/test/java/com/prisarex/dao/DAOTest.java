/*
 * Exercises DAO against the test database, which the @Before method refills with users a, b and c
 * aged 10, 20 and 30. Mapped calls take a bean from BeanFactory and build SQL from its set
 * properties. Statement calls take a plain map and a named iBATIS statement, with an optional
 * result class. Both forms are checked for CRUD, ordering, paging with totals and refused input.
 */
package com.prisarex.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.prisarex.TestApp;
import com.prisarex.data.DataMap;
import com.prisarex.data.IMap;
import com.prisarex.data.OrderBean;
import com.prisarex.exception.BrickException;
import com.prisarex.manager.BeanFactory;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DAOTest {
	private DAO dao;
	private Object lastId;

	@Before
	public void users() throws Exception {
		// lastId is c's id, since users returns the id of the last insert.
		lastId = TestApp.users("a", 10, "b", 20, "c", 30);
		dao = TestApp.dao;
	}

	private static IMap user(Object... pairs) {
		return TestApp.put(BeanFactory.getClassBean("user"), pairs);
	}

	private static IMap line(int orderNo, int lineNo, Object qty) {
		IMap line = TestApp.put(BeanFactory.getClassBean("line"), "orderNo", orderNo, "lineNo", lineNo);
		// A null qty leaves the property unset, giving a bean holding only the composite key, the
		// form get needs.
		return qty == null ? line : TestApp.put(line, "qty", qty);
	}

	private static IMap map(Object... pairs) {
		return TestApp.put(new DataMap(), pairs);
	}

	private static String names(List<IMap> rows) {
		StringBuilder names = new StringBuilder();
		for (IMap row : rows) {
			names.append(row.get("name"));
		}
		return names.toString();
	}

	private static OrderBean byAge(int direction) {
		OrderBean order = new OrderBean();
		order.put("age", direction);
		return order;
	}

	@Test
	public void mappedCrud() {
		// note is a property but not a field, so insert leaves it out instead of failing on a
		// missing column.
		Object id = dao.insert(user("name", "d", "age", 40, "note", "not a column"));
		assertEquals(40, dao.get(user("id", id)).get("age"));
		// Only the set age is written, matched by id; the get by name below finds d with age 41.
		assertEquals(1, dao.update(user("id", id, "age", 41)));
		assertEquals(41, dao.get(user("name", "d")).get("age"));
		// With no property set there is no condition, so all four users come back; by age
		// descending that is d, c, b, a.
		assertEquals("dcba", names(dao.getList(user(), byAge(OrderBean.DESC))));
		// The null age does not stop the delete from matching the one row by id.
		assertEquals(1, dao.delete(user("id", id, "age", null)));
		assertNull(dao.get(user("id", id)));

		// The form with the class name stores the supplied id 100, as the get by id shows.
		dao.insert("user", user("id", 100, "name", "e", "age", 50));
		assertEquals("e", dao.get(user("id", 100)).get("name"));
	}

	@Test
	public void compositeKeyUpdate() {
		dao.insert(line(5, 1, 2));
		dao.insert(line(5, 2, 8));
		assertEquals(1, dao.update(line(5, 1, 3)));
		assertEquals(3, dao.get(line(5, 1, null)).get("qty"));
		assertEquals(8, dao.get(line(5, 2, null)).get("qty"));
	}

	@Test
	public void mappedPaging() {
		// Returns b, so the first number is a 0-based start and the second a row count.
		assertEquals("b", names(dao.getList(user(), 1, 1)));
		assertEquals("b", names(dao.getList(user("age", 20), byAge(OrderBean.ASC))));
		assertEquals("c", names(dao.getList(user("name", "c"), null)));
		// Page 2 of size 2 over c, b, a holds only a; 3 rows make 2 pages.
		Page page = dao.pageQuery(user(), byAge(OrderBean.DESC), 2, 2);
		assertEquals("a", names(page.getResultList()));
		assertEquals(3, page.getTotalRows());
		assertEquals(2, page.getTotalPages());
	}

	@Test
	public void mappedErrors() {
		try {
			// A bean whose only value is a non-field gives no condition, so delete is refused
			// instead of emptying the table.
			dao.delete(user("note", "not a column"));
			fail("delete without a condition");
		} catch (BrickException expected) {
		}
		try {
			// get expects one row at most; three matches are refused.
			dao.get(user());
			fail("get of several rows");
		} catch (BrickException expected) {
		}
		try {
			// The anonymous OrderBean returns SQL text as the direction of age, and DAO refuses
			// it.
			dao.getList(user(), new OrderBean() {
				{
					put("age");
				}

				public String get(String key) {
					return "asc; drop table USERS";
				}
			});
			fail("a bad order direction");
		} catch (BrickException expected) {
		}
		try {
			Dialect.getLimitString("Access", "select 1", 0, 1);
			fail("an unknown database");
		} catch (BrickException e) {
			// The message ends with the unsupported product name.
			assertTrue(e.getMessage().endsWith("Access"));
		}
	}

	@Test
	public void statementCalls() {
		dao.insert(map("name", "d", "age", 40), "user.insert");
		assertEquals(1, dao.update(map("id", lastId, "age", 31), "user.update"));
		// The third argument names the result's mapped class; an empty one still returns the row,
		// as the next line shows.
		IMap c = dao.get(map("id", lastId), "user.get", "user");
		assertEquals("user", c.getClassName());
		assertEquals(31, c.get("age"));
		assertEquals("c", dao.get(map("id", lastId), "user.get", "").get("name"));
		// user.list returns a, b, c, d in insertion order.
		assertEquals("abcd", names(dao.getList(null, "user.list", "user")));
		// user.older keeps users older than the given age: c, now 31, and d, 40.
		assertEquals("cd", names(dao.getList(map("age", 20), "user.older", "")));
		// Start 1 and two rows give b and c.
		assertEquals("bc", names(dao.getList(null, "user.list", "user", 1, 2)));
		// Page 2 of size 2 over b, c and d, who are older than 10, holds only d.
		Page page = dao.pageQuery(map("age", 10), "user.older", "user", 2, 2);
		assertEquals("d", names(page.getResultList()));
		assertEquals(3, page.getTotalRows());
		// getObjectTotal counts a statement's rows; the map form passes the statement's
		// parameters.
		assertEquals(4, dao.getObjectTotal("user.list"));
		assertEquals(2, dao.getObjectTotal("user.older", map("age", 20)));
		assertEquals(2, dao.getCount(map("age", 20), "user.count", ""));
		assertEquals(1, dao.delete(map("id", lastId), "user.delete"));
		assertEquals(3, dao.getObjectTotal("user.list"));
	}

	@Test
	public void topPagedStatement() {
		// Pages by key column ID with an order: page 2 of size 2 by age ascending is c alone.
		Page page = dao.pageQuery(null, "user.list", "user", "ID", 2, 2, byAge(OrderBean.ASC));
		assertEquals("c", names(page.getResultList()));
		assertEquals("user", page.getResultList().get(0).getClassName());
		assertEquals(3, page.getTotalRows());
		page = dao.pageQuery(null, "user.list", "", "ID", 1, 2, null);
		assertEquals("ab", names(page.getResultList()));
		page = dao.pageQuery(map("age", 10), "user.older", "", "ID", 1, 1, null);
		assertEquals("b", names(page.getResultList()));
		assertEquals(2, page.getTotalRows());
		try {
			// The order key must be a bare column name; a key carrying SQL is refused with this
			// message.
			dao.pageQuery(null, "user.list", "", "ID", 1, 2, new OrderBean() {
				{
					put("AGE desc, NAME");
				}
			});
			fail("a sort key that is not a column name");
		} catch (BrickException e) {
			assertEquals("DAO:column name is invalid!", e.getMessage());
		}
	}
}
