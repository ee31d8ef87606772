/*
 * Derives an iBATIS count statement from an existing select. The new statement shares the select's
 * resource, parameter map, parameter class and client, and its SQL wraps whatever the select
 * renders for the given parameters, so dynamic conditions are counted the same way. Its id is the
 * select's id plus _COUNT, and its one column is read as a Long.
 */
package com.prisarex.dao;

import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;
import com.ibatis.sqlmap.engine.mapping.parameter.ParameterMap;
import com.ibatis.sqlmap.engine.mapping.result.AutoResultMap;
import com.ibatis.sqlmap.engine.mapping.result.ResultMap;
import com.ibatis.sqlmap.engine.mapping.sql.Sql;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.mapping.statement.SelectStatement;
import com.ibatis.sqlmap.engine.scope.StatementScope;

/**
 * Makes the count statement of a select: select count(*) over the select's SQL, returning a Long.
 */
public class CountStatementUtil {

	/**
	 * For example, user.list gives user.list_COUNT; the same id with -AutoResultMap names the
	 * count's result map.
	 */
	public static String getCountStatementId(String selectId) {
		return selectId + "_COUNT";
	}

	public static MappedStatement createCountStatement(MappedStatement select) {
		// The cast requires the select to belong to a SqlMapClientImpl, whose delegate supplies
		// the data exchange for Long.
		SqlMapClientImpl client = (SqlMapClientImpl) select.getSqlMapClient();
		SqlMapExecutorDelegate delegate = client.getDelegate();
		final Sql selectSql = select.getSql();
		final ResultMap countResult = new AutoResultMap(delegate, false);
		countResult.setId(getCountStatementId(select.getId()) + "-AutoResultMap");
		countResult.setResultClass(Long.class);
		countResult.setDataExchange(delegate.getDataExchangeFactory().getDataExchangeForClass(Long.class));

		SelectStatement count = new SelectStatement();
		count.setId(getCountStatementId(select.getId()));
		count.setResource(select.getResource());
		count.setParameterMap(select.getParameterMap());
		count.setParameterClass(select.getParameterClass());
		count.setResultMap(countResult);
		count.setSqlMapClient(client);
		// getSql renders the inner select on every call, so the bound parameters are the select's
		// own; that is why getParameterMap and cleanup delegate to it. The count_table alias is
		// needed because databases such as MySQL and PostgreSQL require a name for a subquery in
		// FROM.
		count.setSql(new Sql() {
			public String getSql(StatementScope statementScope, Object parameterObject) {
				return "select count(*) from (" + selectSql.getSql(statementScope, parameterObject) + ") count_table";
			}

			public ParameterMap getParameterMap(StatementScope statementScope, Object parameterObject) {
				return selectSql.getParameterMap(statementScope, parameterObject);
			}

			public ResultMap getResultMap(StatementScope statementScope, Object parameterObject) {
				return countResult;
			}

			public void cleanup(StatementScope statementScope) {
				selectSql.cleanup(statementScope);
			}
		});
		return count;
	}
}
