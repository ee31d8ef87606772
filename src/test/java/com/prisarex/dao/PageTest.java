/*
 * Checks Page's arithmetic and the query strings built from a request. With 10 rows per page, the
 * page count rounds up and the start index is (page-1)*10. The last index is the smaller of
 * page*10 and the total. The action and page paths keep non-empty parameters URL-encoded and drop
 * currentPageNO.
 */
package com.prisarex.dao;

import static org.junit.Assert.assertEquals;

import com.prisarex.util.PageUtils;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class PageTest {

	private static Page page(long rows, long current) {
		Page page = new Page();
		page.setNumPerPage(10);
		page.setTotalRows(rows);
		page.setCurrentPage(current);
		return page;
	}

	@Test
	public void totalsAndIndexes() {
		Page page = page(25, 3);
		assertEquals(3, page.getTotalPages());
		// Page 3 of 25 rows: start (3-1)*10 = 20, last min(30, 25) = 25.
		assertEquals(20, page.getStartIndex());
		assertEquals(25, page.getLastIndex());
		assertEquals(10, page(25, 1).getLastIndex());
		assertEquals(20, page(25, 2).getLastIndex());
		assertEquals(30, page(30, 3).getLastIndex());
		assertEquals(7, page(7, 1).getLastIndex());
		// No rows still count as one page.
		assertEquals(1, page(0, 1).getTotalPages());
	}

	@Test
	public void pagePathsCarryTheRequestParameters() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		Page page = new Page();
		page.setAction(request);
		assertEquals("", page.getAction());

		request.addParameter("a", "1");
		request.addParameter("b", "x y");
		request.addParameter("currentPageNO", "2");
		request.addParameter("empty", "");
		page.setAction(request);
		// currentPageNO and the empty value are dropped, and the space is encoded as +.
		assertEquals("a=1&b=x+y", page.getAction());
		// getPagePath leaves out the listed names regardless of case, so B removes b.
		assertEquals("a=1", PageUtils.getPagePath(request, new String[] { "B" }));
		// getPagePathRequireAttribute keeps only the listed names, in list order, skipping empty
		// and absent ones.
		assertEquals("b=x+y&a=1", PageUtils.getPagePathRequireAttribute(request, new String[] { "b", "a", "empty", "z" }));
	}

	@Test
	public void pagePerNumComesFromPageProperties() {
		// This test app's page properties set 10 rows per page.
		assertEquals(10, PageUtils.loadPagePerNum());
	}
}
