/*
 * Holds one page of query results and the arithmetic that places it. Callers set totalRows,
 * numPerPage and currentPage, and the getters for totalPages, startIndex and lastIndex recompute
 * those values on every call, so they follow the latest settings. action holds a page path taken
 * from the request, or the empty string.
 */
package com.prisarex.dao;

import com.prisarex.data.IMap;
import com.prisarex.util.PageUtils;
import com.prisarex.util.Util;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class Page {
	private long numPerPage;

	private long totalRows;

	private long totalPages;

	private long currentPage;

	private long startIndex;

	private long lastIndex;

	private List<IMap> resultList;
	
	private String action="";

	
	

    public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setAction(HttpServletRequest request) {
		
		String action = PageUtils.getPagePath(request,null);
			
		if(Util.checkNotNull(action))
		{
			this.action=action;
		}else
		{
			this.action="";
		}
		
		
		
	}

	/**
	 * totalPages starts at 1 and keeps that value while totalRows is 0, so an empty result still
	 * reports one page.
	 */
	public Page() {
		this.totalPages = 1;
		this.currentPage = 1;
	}

	public long getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(long currentPage) {
		this.currentPage = currentPage;
	}

	public long getNumPerPage() {
		return numPerPage;
	}

	public void setNumPerPage(long numPerPage) {
		this.numPerPage = numPerPage;
	}

	public long getTotalPages() {
		this.setTotalPages();
		return totalPages;
	}

	public void setTotalPages() {
		// numPerPage must be non-zero once totalRows is set, or the modulo throws
		// ArithmeticException. For example, 25 rows at 10 per page leave a remainder of 5, giving
		// 25/10+1 = 3 pages.
		if (this.totalRows == 0) {
			return;
		}
		if (this.totalRows % this.numPerPage == 0) {
			this.totalPages = this.totalRows / this.numPerPage;
		} else {
			this.totalPages = this.totalRows / this.numPerPage + 1;
		}

	}

	public long getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(long totalRows) {
		this.totalRows = totalRows;
	}

	public long getStartIndex() {
		this.setStartIndex();
		return startIndex;
	}

	public void setStartIndex() {
		// Zero-based offset of the first row: page 3 at 10 per page starts at (3-1)*10 = 20.
		this.startIndex = (this.currentPage - 1) * this.numPerPage;
	}

	public long getLastIndex() {
		this.setLastIndex();
		return lastIndex;
	}

	/**
	 * End bound of the current page. With 25 rows at 10 per page, page 2 ends at 20 and page 3 at
	 * 25. Refreshes totalPages first.
	 */
	public void setLastIndex() {
		this.setTotalPages();
		// With 7 rows at 10 per page the end is 7 on any page. When rows do not divide evenly and
		// currentPage is beyond totalPages, no branch matches and lastIndex keeps its previous
		// value.
		if (this.totalRows < this.numPerPage) {
			this.lastIndex = this.totalRows;
		} else if ((this.totalRows % this.numPerPage == 0)
				|| (this.totalRows % this.numPerPage != 0 && this.currentPage < this.totalPages)) {
			this.lastIndex = this.currentPage * this.numPerPage;
		} else if ((this.totalRows % this.numPerPage != 0 && this.currentPage == this.totalPages)) {
			this.lastIndex = this.totalRows;
		}
	}

	public List<IMap> getResultList() {
		return resultList;
	}

	public void setResultList(List<IMap> resultList) {
		
		this.resultList = resultList;
	}
}
