/*
 * Holds one class-to-table mapping: a class name, a table name and two DataMaps of DataConfigBean
 * entries, dataConfig and dbConfig.
 */
package com.prisarex.data;

public class MappingBean {

	private String className;
	
	private String tableName;
	
	/**
	 * Both default maps have no meta, so they accept any non-null String key and store it
	 * lowercased; the setters replace them outright.
	 */
	private DataMap<String, DataConfigBean> dataConfig=new DataMap<String, DataConfigBean>();
	
	private DataMap<String, DataConfigBean> dbConfig=new DataMap<String, DataConfigBean>();

	
	public String getClassName() {
		return className;
	}

	public DataMap<String, DataConfigBean> getDbConfig() {
		return dbConfig;
	}

	public void setDbConfig(DataMap<String, DataConfigBean> dbConfig) {
		this.dbConfig = dbConfig;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public DataMap<String, DataConfigBean> getDataConfig() {
		return dataConfig;
	}

	public void setDataConfig(DataMap<String, DataConfigBean> dataConfig) {
		this.dataConfig = dataConfig;
	}
	
}
