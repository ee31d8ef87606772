/*
 * Contract for the data-access layer: insert, update, delete and lookup operations on IMap
 * records, row counts, paged queries that return Page, and access to the underlying iBATIS
 * SqlMapClient.
 */
package com.prisarex.dao;

import com.prisarex.data.IMap;
import com.prisarex.data.OrderBean;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.List;

public interface IBaseDAO {
	
	public Object insert(IMap param);
	/**
	 * Takes the table name first, unlike insert(IMap, String) below; the argument types alone pick
	 * the overload.
	 */
	public Object insert(String tableName, IMap param);//插入某表
	
	public Object update(IMap param);
	public Object delete(IMap param);
	
	public IMap get(IMap param);
	public List<IMap> getList(IMap param , OrderBean ob );
	public List<IMap> getList(IMap param , int curpage,int numperpage);
	
	public Object insert(IMap param, String tableName);
	public Object update(IMap param, String tableName);
	public Object delete(IMap param, String tableName);
	
	public IMap get(IMap param, String tableName,String key);
	public List<IMap> getList(IMap param, String tableName,String key);
	public List<IMap> getList(IMap param, String tableName ,String key,  int curpage,int numperpage);

	public long getObjectTotal(String count,IMap param);
	public long getObjectTotal(String sql);
	
	/**
	 * A Page returned here computes its page count and row bounds from its own totalRows,
	 * numPerPage and currentPage.
	 */
	public Page pageQuery(IMap bean,String statementName,String key,int curpage,int numperpage);
	public Page pageQuery(IMap bean,String sql,String key,String pkName,int curpage,int numperpage,OrderBean orderby);
	public Page pageQuery(IMap param,OrderBean ob,int curpage,int numperpage);
	
	public SqlMapClient getSqlMapClient();

}
