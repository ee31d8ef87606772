/*
 * Pairs a table name with two lowercase-keyed DataMaps of DataConfigBean entries: entries in
 * property resolve to a column through getColumn, and entries in column resolve to a name through
 * getName.
 */
package com.prisarex.data;

import com.prisarex.util.Util;

public class DBBean {

	private String tableName ;
	private IMap property = new DataMap() ;
	private IMap column=new DataMap();
	
	public DBBean() {
	}
	/**
	 * put writes only to the property map; its values must be DataConfigBean, or the cast in
	 * getKeyOfProperty fails.
	 */
	public Object put(String key ,Object value){
		return property.put(key,value);
	}
	public String getKeyOfProperty(String key ){
	     DataConfigBean bean = ( DataConfigBean)property.get(key);
	     if(bean == null) Util.throwException(key +" not exist!");
	     return bean.getColumn();
	}
	public String getKeyOfColumn(String key ){
		// Unlike getKeyOfProperty, a missing column key yields null rather than an error.
		if(column.get(key) != null){
            DataConfigBean bean = ( DataConfigBean)column.get(key);
            return bean.getName();
       }
       return null;
    }
	public Object getOfProperty(String key ){
	     return property.get(key);
	}
	public Object getOfColumn(String key ){
	     return column.get(key);
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public IMap getProperty() {
		return property;
	}
	public void setProperty(IMap property) {
		this.property = property;
	}
	public IMap getColumn() {
		return column;
	}
	public void setColumn(IMap column) {
		this.column = column;
	}

}
