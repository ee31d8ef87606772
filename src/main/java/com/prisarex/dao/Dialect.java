package com.prisarex.dao;

import com.prisarex.exception.BrickException;

/**
 * Pages a query for the database named by the connection's product name.
 */
public class Dialect {

	/**
	 * The query returning limit rows from row start (0-based).
	 */
	public static String getLimitString(String dbName, String sql, int start, int limit) {
		if ("H2".equals(dbName) || "MySQL".equals(dbName) || "MariaDB".equals(dbName)
				|| "PostgreSQL".equals(dbName)) {
			return sql + " limit " + limit + " offset " + start;
		}
		throw new BrickException("Dialect: database not supported! " + dbName);
	}
}
