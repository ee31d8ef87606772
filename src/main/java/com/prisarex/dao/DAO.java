/*
 * Maps IMap beans onto database tables by building SQL at run time from each class's column
 * configuration, and also runs named iBATIS statements. Each generated query builds its text and
 * its bind values in two passes over the same IMap, so placeholder order depends on both passes
 * visiting the keys in the same sequence. Each JDBC method takes a connection from the shared
 * SqlMapClient's data source, prepares and runs one statement, and hands connection, statement and
 * result set to cleanup in a finally block. Rows come back through rsDataToIMap, which renames
 * mapped columns to property names, or through MapToIMap for iBATIS results. The page queries
 * combine a row query with a separate count query into a Page.
 */
package com.prisarex.dao;

import com.prisarex.data.DBBean;
import com.prisarex.data.DataConfigBean;
import com.prisarex.data.DataMap;
import com.prisarex.data.IMap;
import com.prisarex.data.OrderBean;
import com.prisarex.exception.BrickException;
import com.prisarex.manager.BeanFactory;
import com.prisarex.util.Util;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapException;
import com.ibatis.sqlmap.engine.impl.ExtendedSqlMapClient;
import com.ibatis.sqlmap.engine.impl.SqlMapClientImpl;
import com.ibatis.sqlmap.engine.impl.SqlMapExecutorDelegate;
import com.ibatis.sqlmap.engine.mapping.parameter.ParameterMap;
import com.ibatis.sqlmap.engine.mapping.sql.Sql;
import com.ibatis.sqlmap.engine.mapping.statement.MappedStatement;
import com.ibatis.sqlmap.engine.scope.SessionScope;
import com.ibatis.sqlmap.engine.scope.StatementScope;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Has one piece of state, the SqlMapClient, which must be set through setSqlMapClient before any
 * method runs, because both the iBATIS calls and every connection lookup go through it.
 */
public class DAO implements IBaseDAO  {
	private static final Log log = LogFactory.getLog(DAO.class);
	private SqlMapClient sqlMapClient;

	/**
	 * 得到当前数据连接
	 * @return 数据连接
	 */
	public Connection getConnection(){			
		// DataSourceUtils hands back the connection bound to the current Spring transaction if
		// there is one, so generated SQL and iBATIS calls in the same transaction share a
		// connection.
		return DataSourceUtils.getConnection( sqlMapClient.getDataSource());
	}
	


	/**
	 * 清空数据库连接
	 * @param conn
	 * @param stmt
	 * @param rs
	 */
	protected void cleanup(Connection conn, PreparedStatement stmt, ResultSet rs) {
		// The result set is closed before the statement that produced it, and both are closed
		// before the connection is released. A failed close is only logged so that the next step
		// still runs.
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException ex) {
				log.error("Error closing resultset", ex);
			}
			rs = null;
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException ex) {
				log.error("Error closing statement", ex);
			}
			stmt = null;
		}
		
	
		// Released through DataSourceUtils rather than closed directly, so a connection held by an
		// open Spring transaction stays open until that transaction ends.
		if (conn != null) {
			DataSourceUtils.releaseConnection(conn,
					  sqlMapClient.getDataSource());
		}
	
	}



 
	/**
	 * 结果集数据转Map对象
	 * @param resultSet 结果集
	 * @param className 类名
	 * @return Map对象
	 * @throws SQLException sql异常
	 */
	@SuppressWarnings("rawtypes")
	private IMap rsDataToIMap(ResultSet resultSet,String className) throws SQLException {
		// The target object comes from BeanFactory for the class name. Each column with a
		// DataConfigBean entry is stored under its property name, and columns without one are
		// skipped, so with a "select *" only configured columns reach the map.
		IMap map=BeanFactory.getClassBean(className);
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		DataConfigBean confBean = null;
        ResultSetMetaData metaData = resultSet.getMetaData();
        
        //以列名取出结果集并放入map
        for(int n=1; n<=metaData.getColumnCount(); n++){
        	String column=metaData.getColumnName(n);
        	confBean = (DataConfigBean)dbBean.getOfColumn(column);
        	if(confBean!=null){
		       // CLOB columns are read with getString so the map holds a String instead of a
		       // driver LOB object. Every other type keeps whatever getObject returns.
		       if("CLOB".equals(metaData.getColumnTypeName(n))){
		    	   map.put(confBean.getName(),resultSet.getString(column));
		       }else{
		    	   map.put(confBean.getName(),resultSet.getObject(column));	
		       }  
        	}
        }
		return map;
	}
	
	/**
	 * Map转IMap对象
	 * @param map Map对象
	 * @param className 类名
	 * @return IMap对象
	 */
	@SuppressWarnings("rawtypes")
	private IMap MapToIMap(Map map,String className) {
		IMap resultMap = null;
		// A null map gives a null result. A blank className copies every entry unchanged into a
		// DataMap. Otherwise only keys that name a configured column are kept, stored under their
		// property names.
		if(map!=null){
			Iterator iter = map.entrySet().iterator();
			if(Util.checkNotNull(className)){
				//数据库Bean
				DBBean dbBean = BeanFactory.getDbBean(className);
				resultMap = BeanFactory.getClassBean(className);
				while(iter.hasNext()){
					Map.Entry entry = (Map.Entry)iter.next();
					String key = (String)entry.getKey();
					DataConfigBean confBean = (DataConfigBean)dbBean.getOfColumn(key);
					if(confBean!=null){
						resultMap.put(confBean.getName(), entry.getValue());
					}
				}
				return resultMap;
			}else{
				// With no class to look up, keys stay as the raw column labels the statement
				// returned.
				resultMap = new DataMap();
				while(iter.hasNext()){
					Map.Entry entry = (Map.Entry)iter.next();
					String key = (String)entry.getKey();
					Object value = entry.getValue();
					resultMap.put(key, value);
				}
				return resultMap;
			}
		}
		return resultMap;
	}

 
	/**
	 * 删除
	 * @param obj 对象
	 * @return 返回删除条数
	 */
	@SuppressWarnings("rawtypes")
	public Object delete(IMap obj) {
		// Builds "delete from T where c1=? and c2=?" from every configured field whose value is
		// not null, then binds those values in the same key order. For example, {id=5, name=null}
		// gives "delete from T where id=?" with 5 bound at index 1.
		int rows = 0;
		String className = obj.getClassName();
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		String tableName = dbBean.getTableName();
		StringBuffer sql = new StringBuffer("delete from ");
		sql.append(tableName);
		sql.append(" where ");
		if(Util.checkNull(tableName)){
			throw new BrickException("DAO.delete:tableName is null!");
		}
		Object key = null;
		Object value = null;
		PreparedStatement stmt = null;	
		Connection conn = getConnection();
		DataConfigBean confBean = null;
		try {
			boolean isFirst = true;
			// Only non-null field values become conditions, because a null would need "is null"
			// instead of "=?". The bind loop below repeats this exact test so that placeholder
			// indexes line up.
			for(Iterator iterator = obj.keySet().iterator(); iterator.hasNext();){
				key = iterator.next();	
				confBean = (DataConfigBean)dbBean.getOfProperty((String)key);
				if(confBean!=null && confBean.isField() && obj.get(key)!=null){
					if(isFirst){
						sql.append(confBean.getColumn()+"=?");
						isFirst = false;
					}else{
						sql.append(" and "+confBean.getColumn()+"=?");
					}
				}
			}
			// With no usable condition the call throws rather than run a delete with nothing after
			// "where".
			if(isFirst){
				throw new BrickException("DAO.delete:条件不足!");
			}else{	
				stmt = conn.prepareStatement(sql.toString());	
				int i = 1;
				// Second pass over the key set. It must visit keys in the same order as the first
				// pass, because placeholder i matches the i-th condition written into the SQL.
				for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
					key = iterator.next();
					confBean = (DataConfigBean)dbBean.getOfProperty((String)key);
					if(confBean!=null && confBean.isField() && obj.get(key)!=null){
						value = obj.get(key);
						stmt.setObject(i, value);
						i++;
					}
				}
				rows = stmt.executeUpdate();
			}
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("执行sql错误！",e);
		}finally{
			cleanup(conn, stmt, null);
		}
		return rows;
	}

	/**
	 * 根据编号删除记录
	 * @param obj obj 参数信息
	 * @param sqlid sql命令
	 * @return Object 返回int 删除的个数
	 */
    public Object delete(IMap obj,String sqlid){
    	int rows = 0;
    	try {
			// Runs the named iBATIS delete with obj as the parameter object. The result is the
			// affected-row count that iBATIS returns, boxed as the Object result.
			rows = getSqlMapClient().delete(sqlid, obj);
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("执行sql错误！",e);
		}
		return rows;
	}	


	/**
	 * 查询单个对象
	 * @param obj 条件对象
	 */
	@SuppressWarnings("rawtypes")
	public IMap get(IMap obj) {
		IMap map = null;
		String className = obj.getClassName();
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		
		Object key = null;
		Object value = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		DataConfigBean confBean = null;
		// getConditionSql supplies " from T where ..." and the loop below binds the same non-null
		// field values in the same key order, so the two stay in step.
		StringBuffer sql = new StringBuffer("select * ");
		sql.append(getConditionSql(obj, null));
		Connection conn	= getConnection();
		try {
			stmt = conn.prepareStatement(sql.toString());
			int i = 1;
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				key = iterator.next();
				confBean = (DataConfigBean)dbBean.getOfProperty((String)key);
				if(confBean!=null && confBean.isField() && obj.get(key)!=null){
					value = obj.get(key);
					stmt.setObject(i, value);
					i++;
				}
			}
			rs = stmt.executeQuery();
			int rowCount = 0;
			// Zero rows leaves map null. A second row throws, with the SQL text included in the
			// message, so a caller never gets an arbitrary first row back.
			while(rs.next()){
				rowCount++;
				if (rowCount > 1) {
					throw new BrickException("单行查询方法不能返回多条记录！" + sql);
				}
				map = rsDataToIMap(rs, className);
			}
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("执行sql错误！",e);
		}finally{
			cleanup(conn, stmt, rs); 
		}
		return map;
	}

	/**
	 * 自定义SQL查询返回对象或map
	 * @param obj 条件
	 * @param sqlid 查询语句id
	 * @param className 类名
	 * @return 返回结果集
	 */
    public IMap get(IMap obj,String sqlid,String className){
    	IMap resultMap = null;
    	try {
    		// The named statement must return a Map (or null, which passes through as a null
    		// result). MapToIMap then renames its columns for className, or copies them as-is if
    		// className is blank.
    		Map map = (Map)getSqlMapClient().queryForObject(sqlid, obj);
    		resultMap = MapToIMap(map,className);
    		
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("执行自定义sql查询错误！",e);
		}
		return resultMap;
	}	
	
	/**
	 * 查询多条记录
	 * @param obj 条件对象
	 * @return List IMap对象的集合
	 */
	@SuppressWarnings("rawtypes")
	public List<IMap> getList(IMap obj, OrderBean orderBean) {
		List<IMap> resultMapList = new ArrayList<IMap>(); 
		String className = obj.getClassName();
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		
		Object key = null;
		Object value = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		// Same equality-filter query as get, with the OrderBean turned into an order by clause.
		// Each row becomes one IMap, and an empty result gives an empty list, never null.
		StringBuffer sql = new StringBuffer("select * ");
		sql.append(getConditionSql(obj, orderBean));
		Connection conn	= getConnection();
		try {
			stmt = conn.prepareStatement(sql.toString());
			DataConfigBean confBean = null;
			int i = 1;
			// Binds in the same order getConditionSql wrote the where clause. The order by part
			// adds no placeholders, so the count of bound values equals the count of "=?" terms.
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				key = iterator.next();	
				confBean = (DataConfigBean)dbBean.getOfProperty((String)key);
				if(confBean!=null && confBean.isField() && obj.get(key)!=null){
					value = obj.get(key);					
					stmt.setObject(i, value);
					i++;
				}
			}
			rs = stmt.executeQuery();//执行sql
			IMap map = null;
			while(rs.next()){
				map = rsDataToIMap(rs,className);
				resultMapList.add(map);
			}
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("执行sql错误！",e);
		}finally{
			cleanup(conn, stmt, rs); 
		}
		return resultMapList;
	}

	/**
	 * 自定义SQL查询返回对象list
     * @param obj 参数
     * @param sqlid sql语句
     * @param className 类名
     * @return IMap对象list
	 */
    public List<IMap> getList(IMap obj,String sqlid,String className){
    	List<IMap> resultMapList = new ArrayList<IMap>(); 
    	try {
    		IMap recordMap = null;
    		// Each row of the named statement is expected to be a Map, and each one is converted
    		// with MapToIMap, so a blank className keeps raw column names.
    		List<Map> resultList = getSqlMapClient().queryForList(sqlid, obj);
    		for (Map map : resultList) {
    			recordMap = MapToIMap(map,className);
    			resultMapList.add(recordMap);
			}	
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("执行sql错误！",e);
		}
		return resultMapList;
	}	


	/**
	 * 自定义SQL查询返回对象list 分页
     * @param obj 参数
     * @param sqlid sql语句
     * @param className 类名
     * @param start 分页起始数
     * @param limit 分页最大每页的记录数
     * @return IMap对象list
	 */
    public List<IMap> getList(IMap obj,String sqlid,String className,int start,int limit){
    	List<IMap> resultMapList = new ArrayList<IMap>(); 
    	try {
    		IMap recordMap = null;
    		// iBATIS applies skip and max itself: start rows are skipped and at most limit rows
    		// are returned. For example, start 20 and limit 10 give rows 21 to 30.
    		List<Map> mapList = getSqlMapClient().queryForList(sqlid,obj,start, limit);
    		for (Map map : mapList) {
    			recordMap = MapToIMap(map,className);
    			resultMapList.add(recordMap);
			}	
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("执行sql错误！",e);
		}
		return resultMapList;
	}	


    /**
     * 构造查询条件SQL
     * @param obj obj对象
     * @param orderBean 排序
     * @return sql语句
     */
    @SuppressWarnings("rawtypes")
	private String getConditionSql(IMap obj, OrderBean orderBean){
		// Returns the shared tail " from T where c1=? and c2=? order by ...". The select and count
		// queries prepend their own select list, so they all filter the same way.
		String className = obj.getClassName();
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		String tableName = dbBean.getTableName();
		StringBuffer querySqlBuf = new StringBuffer();
		// The leading space keeps this buffer from running into the table name when it is appended
		// below.
		StringBuffer condSqlBuf = new StringBuffer(" ");
		if(Util.checkNull(tableName)){
			throw new BrickException("DAO.getList:tableName is null!");
		}
		
		querySqlBuf.append(" from "+tableName);
		
		String key = null;
		boolean isFirst = true;
		
		//处理where条件和查询字段
 
		Iterator iter = obj.entrySet().iterator();
		DataConfigBean confBean = null;
		while( iter.hasNext()){
			Map.Entry entry = (Map.Entry)iter.next();
			key = (String) entry.getKey();
			// A key becomes a condition only when its value is not null and it maps to a field.
			// Callers bind values with the same test, in keySet order.
			if(obj.get(key)!=null){
				confBean = (DataConfigBean)dbBean.getOfProperty(key);
				if(confBean!=null && confBean.isField()){
					if(isFirst){
						condSqlBuf.append("  where  "+confBean.getColumn()+"=?");
						isFirst = false;
					}else{
						condSqlBuf.append(" and "+confBean.getColumn()+"=?");
					}
				}
			}
		}
		//处理排序
		if(orderBean!= null && orderBean.keySet().size()>0){
			//拼接order by sql语句
			condSqlBuf.append(" order by ");
			// Each order key must map to a configured field, and unmapped keys are dropped. The
			// direction is checked by orderDirection, so only asc, desc or an empty string reach
			// the SQL. For example, {name=desc, id=asc} gives " order by name desc,id asc". If no
			// key maps, "order by" is left with nothing after it.
			isFirst = true;
			for(Iterator iterator = orderBean.keySet().iterator();iterator.hasNext();){
				key = (String)iterator.next();	
				confBean = (DataConfigBean)dbBean.getOfProperty(key);
				if(confBean!=null && confBean.isField()){
					if(isFirst){
						condSqlBuf.append(confBean.getColumn()+" "+orderDirection(orderBean.get(key)));
						isFirst = false;
					}else{
						condSqlBuf.append(","+confBean.getColumn()+" "+orderDirection(orderBean.get(key)));
					}
				}
			}

		}
		// The condition buffer goes after " from T", giving for example " from T  where  a=? and
		// b=? order by a asc".
		querySqlBuf = querySqlBuf.append(condSqlBuf);
		return querySqlBuf.toString();
	}
    
	/**
	 * 查询记录
	 *@param start
	 *@param limit  
	 * @param 符合条件的结果集
	 * @return
	 */
	public  List<IMap> getList(IMap obj, int start, int limit) {
		// Delegates with no ordering. getConditionSql skips the order by clause when the OrderBean
		// is null.
		return 	getList(obj,null,start,limit);
	}
	/**
	 * 查询记录
	 * @param IMap obj 对象
	 * @param orderBean 排序
	 *@param start
	 *@param limit  
	 * @param 符合条件的结果集
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public  List<IMap> getList(IMap obj, OrderBean orderBean, int start, int limit) {
		List<IMap> resultMapList = new ArrayList<IMap>(); 
		
		
		String className = obj.getClassName();
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		
		
		String key = null;
		Object value = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		
		String sql="";
		StringBuffer querySql = new StringBuffer("select * ");
		querySql.append(getConditionSql(obj, orderBean));
		Connection conn	= getConnection();
		try {
			
			// The product name reported by the driver tells Dialect.getLimitString which
			// row-limiting syntax to wrap around the query.
			String dbName=conn.getMetaData().getDatabaseProductName();
				
			// The bind loop below assumes the wrapped SQL keeps the where placeholders in the same
			// order and adds none of its own.
			sql=Dialect.getLimitString(dbName,querySql.toString(), start, limit); 

			
			
			stmt = conn.prepareStatement(sql);
			DataConfigBean confBean = null;
			int i = 1;
			// Same key order and the same non-null test as getConditionSql, so placeholder i gets
			// the i-th condition value.
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				key = (String)iterator.next();	
				confBean = (DataConfigBean)dbBean.getOfProperty(key);
				if(confBean!=null && confBean.isField() && obj.get(key)!=null){
					value = obj.get(key);
					stmt.setObject(i, value);
					i++;
				}
			}
			rs = stmt.executeQuery();//执行sql
			IMap map = null;
			while(rs.next()){
				map = rsDataToIMap(rs,className);
				resultMapList.add(map);
			}
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("执行sql错误！",e);
		}finally{
			cleanup(conn, stmt, rs); 
		}
		return resultMapList;
	}
	
	
	/**
	 * 插入
	 * @param IMap 对象
	 */
	@SuppressWarnings("rawtypes")
	public Object insert(IMap obj) {
		Object keyObj = null;
		String className = obj.getClassName();
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		String tableName = dbBean.getTableName();
		if(Util.checkNull(tableName)){
			throw new BrickException("DAO.insert:tableName is null!");
		}
		
		Object value = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection conn	= getConnection();
		try {
			StringBuffer sql = new StringBuffer("insert into ");
			StringBuffer columns = new StringBuffer();
			StringBuffer values = new StringBuffer();
			sql.append(tableName);
			sql.append("(");
			
			//处理插入的字段
			DataConfigBean confBean = null;
			// Lists every configured field that is not auto-increment, including fields whose
			// value is null, so null values are inserted explicitly. At least one such key must
			// exist, because the trailing-comma trim below cuts one character from each buffer.
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				String key = (String)iterator.next();	
				confBean = (DataConfigBean)dbBean.getOfProperty(key);
				//非自增字段
				if(confBean!=null && confBean.isField() && !confBean.isAutoInCrement()){
					columns.append(confBean.getColumn()+",");
					values.append("?,");
				}
			}
			// Trims the last comma. For example, "name,age," becomes "name,age" and "?,?," becomes
			// "?,?".
			sql.append(columns.toString().substring(0,columns.toString().length()-1));//去除末尾的','
			sql.append(") values(");
			sql.append(values.toString().substring(0,values.toString().length()-1));//去除末尾的','
			sql.append(")");	
			// RETURN_GENERATED_KEYS lets the database-generated value of an auto-increment column
			// be read back after execute.
			stmt = conn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				String key = (String)iterator.next();					
				value = obj.get(key);
				confBean = (DataConfigBean)dbBean.getOfProperty(key);
				//非自增字段
				if(confBean!=null && confBean.isField() && !confBean.isAutoInCrement()){
					stmt.setObject(i, value);
					i++;
				}
			}
			stmt.execute();//执行sql
			rs = stmt.getGeneratedKeys();
			// Keeps column 1 of the last generated-key row. If the driver returns no keys, the
			// result stays null.
			while (rs.next()) { 
				keyObj = rs.getObject(1);
            } 
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("添加错误",e);
		}finally{
			cleanup(conn, stmt, rs); 
		}
		return keyObj;
	}	
	
	/**
	 * 手动设定主键ID插入
	 * @param 类名称
	 * @param IMap 对象
	 */
	@SuppressWarnings({ "rawtypes", "resource" })
	public Object insert(String className,IMap obj) {
		Object keyObj = null;
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		String tableName = dbBean.getTableName();
		if(Util.checkNull(tableName)){
			throw new BrickException("DAO.insert:tableName is null!");
		}
		
		Object value = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection conn	= getConnection();
		try {
			StringBuffer sql = new StringBuffer("insert into ");
			StringBuffer columns = new StringBuffer();
			StringBuffer values = new StringBuffer();
			sql.append(tableName);
			sql.append("(");
			
			//处理插入的字段
			DataConfigBean confBean = null;
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				String key = (String)iterator.next();	
				confBean = (DataConfigBean)dbBean.getOfProperty(key);
				// Unlike insert(IMap), auto-increment fields are not skipped, so a key value set
				// in obj is written explicitly. Fields are taken from className's configuration,
				// not from obj.getClassName().
				if(confBean!=null && confBean.isField()){
					columns.append(confBean.getColumn()+",");
					values.append("?,");
				}
			}
			sql.append(columns.toString().substring(0,columns.toString().length()-1));//去除末尾的','
			sql.append(") values(");
			sql.append(values.toString().substring(0,values.toString().length()-1));//去除末尾的','
			sql.append(")");	
			stmt = conn.prepareStatement(sql.toString(),Statement.RETURN_GENERATED_KEYS);
			int i = 1;
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				String key = (String)iterator.next();					
				value = obj.get(key);
				confBean = (DataConfigBean)dbBean.getOfProperty(key);
				if(confBean!=null && confBean.isField()){
					stmt.setObject(i, value);
					i++;
				}
			}
			stmt.execute();//执行sql
			rs = stmt.getGeneratedKeys();
			while (rs.next()) { 
				keyObj = rs.getObject(1);
            } 
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("添加错误",e);
		}finally{
			cleanup(conn, stmt, rs); 
		}
		return keyObj;		
	}	
	
	/**
	 * 自定义SQL插入数据
	 * @param obj 参数对象
	 * @param sqlid sql语句
	 * @return 如返回自增主键，则放回主键ID
	 */
	public Object insert(IMap obj,String sqlid){
		Object returnObj = null;
    	try {
    		// The value iBATIS returns from insert, such as a generated key when the statement is
    		// set up to select one, is passed back unchanged.
    		returnObj=getSqlMapClient().insert(sqlid, obj);
    		
    		
		} catch (SQLException e) {
			throw new BrickException("DAO.insert:",e);
		}
		return returnObj;
	}
	
	
	/**
	 * 更新
	 * @param obj obj对象
	 */
	@SuppressWarnings("rawtypes")
	public Object update(IMap obj) {
		int rows = 0;
		String className = obj.getClassName();
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		String tableName = dbBean.getTableName();
		StringBuffer sql = new StringBuffer("update ");
		StringBuffer conditionSql = new StringBuffer(" where ");
		if(Util.checkNull(tableName)){
			throw new BrickException("DAO.update:tableName is null!");
		}
		
		Object key = null;
		Object value = null;
		PreparedStatement stmt = null;	
		DataConfigBean confBean = null;
		Connection conn = getConnection();
		try {
			sql.append(tableName);
			sql.append(" set ");
			// The set clause takes every non-primary field, including those whose value is null,
			// so null values overwrite columns. For example, {id=1, name=x} with id as the primary
			// key gives "update T set name=?".
			boolean isFirst = true;
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				key = iterator.next();	
				confBean = (DataConfigBean)dbBean.getOfProperty((String)key);
				if(confBean!=null && confBean.isField() && !confBean.isPrimary()){
					if(isFirst){
						sql.append(confBean.getColumn()+"=?");
						isFirst = false;
					}else{
						sql.append(","+confBean.getColumn()+"=?");
					}
				}
			}//end for
			// The where clause takes only primary-key fields joined by "and". For example, id
			// gives " where  id=?".
			isFirst = true;
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				key = iterator.next();	
				confBean = (DataConfigBean)dbBean.getOfProperty((String)key);
				if(confBean!=null && confBean.isField() && confBean.isPrimary()){
					if(isFirst){
						conditionSql.append(" "+confBean.getColumn()+"=?");
						isFirst = false;
					}else{				
						conditionSql.append(" and "+confBean.getColumn()+"=?");
					}
				}
			}
				// Set and where parts are joined in this order, so all non-primary values must be
				// bound before all primary ones, as the next two loops do.
				stmt = conn.prepareStatement(sql.toString()+conditionSql.toString());
				int i = 1;
				for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
					key = iterator.next();
					confBean = (DataConfigBean)dbBean.getOfProperty((String)key);
					if(confBean!=null && confBean.isField() && !confBean.isPrimary()){
						value = obj.get(key);
						stmt.setObject(i, value);
						i++;
					}
				}
				
				// The index i carries on from the set loop. With one set column, the first key
				// value binds at index 2.
				for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
					key = iterator.next();
					confBean = (DataConfigBean)dbBean.getOfProperty((String)key);
					if(confBean!=null && confBean.isField() && confBean.isPrimary()){
						value = obj.get(key);
						stmt.setObject(i, value);
						i++;
					}
				}	
		
				// The affected-row count is returned as an Integer in the Object result.
				rows = stmt.executeUpdate();
			
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("执行sql错误！",e);
		}finally{
			cleanup(conn, stmt, null);
		}
		return rows;
	}

	/**
	 * 根据编号更新记录
	 * @param obj obj 参数信息
	 * @param sqlid sql命令
	 * @return Object 返回int 更新的个数
	 */
    public Object update(IMap obj,String sqlid){
    	int rows = 0;
    	try {
       		// Runs the named iBATIS update with obj as the parameter object and returns its row
       		// count.
       		rows=getSqlMapClient().update(sqlid, obj);
		} catch (SQLException e) {
			throw new BrickException("DAO.update:",e);
		}
		return rows;
	}    
	
	/**
	 * 得到数据集合记录数
	 * @param IMap 对象
	 * @return 返回记录数
	 */
	@SuppressWarnings("rawtypes")
	private long getCount(IMap obj){
		long count = 0;
		String className = obj.getClassName();
		//数据库Bean
		DBBean dbBean = BeanFactory.getDbBean(className);
		
		Object value = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		// Uses the same where clause as getList, without ordering, so the total counts exactly the
		// rows the page query filters on.
		String countSql =  new StringBuffer("select count(*) ").append(getConditionSql(obj, null)).toString();
		Connection conn	= getConnection();
		try {
			stmt = conn.prepareStatement(countSql);
			DataConfigBean confBean = null;
			int i = 1;
			for(Iterator iterator = obj.keySet().iterator();iterator.hasNext();){
				String key = (String)iterator.next();	
				confBean = (DataConfigBean)dbBean.getOfProperty(key);
				if(confBean!=null && confBean.isField() && obj.get(key)!=null){
					value = obj.get(key);					
					stmt.setObject(i, value);
					i++;
				}
			}
			rs = stmt.executeQuery();
			while(rs.next()){
				count = rs.getLong(1);
			}
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("DAO.getCount:",e);
		}finally{
			cleanup(conn, stmt, rs); 
		}
		return count;
	}    
	
	/**
	 * 取单个查询的总记录数
	 * @param obj 参数
	 * @param sqlid sql语句id
	 * @param className 类名
	 * @return 总记录数
	 */
    public int getCount(IMap obj,String sqlid,String className){
    	int count = 0;
    	try {
    		// The named statement must return a single Integer. The className argument plays no
    		// part in the lookup.
    		Integer object = (Integer)getSqlMapClient().queryForObject(sqlid, obj);
    		count = object.intValue();
    		
		} catch (SQLException e) {
			throw new BrickException("DAO.getCount:",e);
		}
		return count;
	}	

	/**
	 * 自定义SQL查询返回对象list 分页(start,limit 从页码到行总数变化)
	 * @param obj 参数对象
	 * @param sqlid sql语句id
	 * @param start 开始
	 * @param limit 多少行
     * @return com.prisarex.dao.Page 分页对象
	 */
	public Page pageQuery(IMap obj,String sqlid, String className,int pageIndex, int limit) {
		Page page=new Page();
		// Page numbers start at 1. For example, pageIndex 3 with limit 10 gives start 20, and
		// pageIndex 1 gives 0.
		int start=(pageIndex-1)*limit;
		List<IMap> resultList = getList(obj, sqlid,className, start, limit);
		page.setCurrentPage(pageIndex);
		page.setNumPerPage(limit);
		// The total comes from a count statement built from sqlid by prepareCountQuery, so it
		// counts the same rows as the listed page.
		page.setTotalRows(this.getObjectTotal(sqlid, obj));
		page.setResultList(resultList);
		return page;
	}
	/**

	 * 自定义SQL查询返回对象list 分页(start,limit 从页码到行总数变化)
	 * @param obj 参数对象
	 * @param orderBean 排序语句
	 * @param start 开始
	 * @param limit 多少行
     * @return com.prisarex.dao.Page 分页对象
	 */
	public Page pageQuery(IMap obj,OrderBean orderBean, int pageIndex, int limit) {
		Page page=new Page();
		int start=(pageIndex-1)*limit;
		List<IMap> resultList = getList(obj,orderBean, start, limit);
		page.setCurrentPage(pageIndex);
		page.setNumPerPage(limit);
		// The total uses the same filter as the page but ignores start, limit and order.
		page.setTotalRows(getCount(obj));
		page.setResultList(resultList);
		return page;
	}
	/**	 * 自定义SQL查询返回对象list 分页(start,limit 从页码到行总数变化)
	 * @param obj 参数对象
	 * @param sqlid sql语句id
	 * @param start 开始
	 * @param limit 多少行
     * @return com.prisarex.dao.Page 分页对象
	 */
	@SuppressWarnings("rawtypes")
	public Page pageQuery(IMap obj, String sqlid, String className,
			String field, int pageIndex, int limit, OrderBean orderBean) {
		Page page=new Page();	
		int start=(pageIndex-1)*limit;
		String sql =null;
		List<IMap> resultMapList = new ArrayList<IMap>(); 
		 
		
		// The cast ties this method to SqlMapClientImpl, whose mapped statement exposes its Sql
		// object so the final SQL text and parameter values can be built here.
		SqlMapClientImpl sqlmap = (SqlMapClientImpl)getSqlMapClient();
		//取得执行语句
		MappedStatement stmt = sqlmap.getMappedStatement(sqlid);
		Sql stmtSql = stmt.getSql();
		//通过SQL语句对象,和参数,转化成SQL字符串查询
		SessionScope sessionScope  = new SessionScope();
		sessionScope.incrementRequestStackDepth();
		StatementScope statementScope  =new StatementScope(sessionScope);
		stmt.initRequest(statementScope); 
		sql=stmtSql.getSql(statementScope, obj);
		ParameterMap parameterMap = stmtSql.getParameterMap(statementScope, obj);
		// The value array is cut to the map's parameter count, so params has exactly one entry per
		// "?" in one copy of sql.
		Object[] params = Arrays.copyOf(parameterMap.getParameterObjectValues(statementScope, obj), parameterMap.getParameterCount());
		
		//设置排序
		String orderBySql="";
		// Ordering is used twice below, inside the inner "top start" subquery and on the outer
		// query, so both pick rows in the same order.
		if(Util.checkNotNull(orderBean)){
			orderBySql = getOrderBySql(orderBean, className);
		}
		//拼接分页SQL
		String strQuerySql =new StringBuffer("select top ").append(limit).append(" * from").append("(").append(sql).append(") as table1")
		.append(" where "+columnName(field)+" not in (select top ").append(start).append(" ").append(field).append(" from (").append(sql).append(") as table2 ").append(orderBySql).append(" )")
		.append(orderBySql).toString();
				
		//取数据库结果
		if (Util.checkNotNull(className)) {// 返回IMap对象
					
			// Builds the clause "select top limit * from (sql) as table1 where field not in
			// (select top start field from (sql) as table2 order) order". With start 20 and limit
			// 10, the first 20 field values are excluded and the next 10 rows returned. Because
			// sql appears twice, params are bound twice.
			BeanFactory.getDbBean(className);
			Connection conn	= getConnection();
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				pstmt = conn.prepareStatement(strQuerySql);
				// times=2 binds the full params array once for the outer copy of sql and again for
				// the inner copy, matching the order the placeholders appear in.
				setParams(pstmt, params, 2);
				rs = pstmt.executeQuery();// 执行sql
				IMap map = null;
				while (rs.next()) {
					map = rsDataToIMap(rs, className);
					resultMapList.add(map);
				}
			} catch (SQLException e) {
				log.error("Error", e);
				throw new BrickException("执行sql错误！", e);
			} finally {
				cleanup(conn, pstmt, rs);
			}
			// The count runs after cleanup, on a connection taken afresh from the data source,
			// with the unpaged sql and params bound once.
			page.setTotalRows(getSize(sql, params));
		} else {// 返回Map对象
			Connection conn	= getConnection();
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			try {
				pstmt = conn.prepareStatement(strQuerySql);
				setParams(pstmt, params, 2);
				rs = pstmt.executeQuery();// 执行sql
				// With no className there is no column mapping, so each row keeps every column
				// under its label from the result metadata.
				while (rs.next()) {// rs转Map
					ResultSetMetaData metaData = rs.getMetaData();
					IMap map = new DataMap();
					for (int n = 1; n <= metaData.getColumnCount(); n++) {
						String column = metaData.getColumnName(n);
						map.put(column, rs.getObject(column));
					}
					resultMapList.add(map);
				}
			} catch (SQLException e) {
				log.error("Error", e);
				throw new BrickException("执行sql错误！", e);
			} finally {
				cleanup(conn, pstmt, rs);
			}
			page.setTotalRows(getSize(sql, params));
		}
	
		page.setCurrentPage(pageIndex);
		page.setNumPerPage(limit);
		page.setResultList(resultMapList);
		return page;
	}
	
	/**
	 * 取查询结果集总记录条数
	 * @param sql 查询语句
	 * @param params 查询语句的参数值
	 * @return 返回记录数
	 */	  
	private long getSize(String sql, Object[] params){
		long count = 0;
		// Wraps the unpaged query as a derived table named tablea, so count(*) counts exactly the
		// rows it returns.
		String countSql =new StringBuffer("select count(*) from (").append(sql).append(") tablea").toString();
		Connection conn	= getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement(countSql);
			// sql appears once here, so params are bound a single time.
			setParams(stmt, params, 1);
			rs = stmt.executeQuery();
			while(rs.next()){
				count = rs.getLong(1);
			}
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("DAO.getCount:",e);
		}finally{
			cleanup(conn, stmt, rs); 
		}
		return count;
	}
	
	/**
	 * 构造排序sql语句
	 * @param orderBean 参数
	 * @param className 类名
	 * @return sql内容
	 */
	@SuppressWarnings("rawtypes")
	private String  getOrderBySql(OrderBean orderBean,String className){
		String key = null;
		boolean isFirst = true;
		StringBuffer condSqlBuf = new StringBuffer(" ");
		// With a className, order keys are property names looked up in the column configuration,
		// and keys that do not map are dropped. Without one they are used as column names after
		// columnName checks them.
		if(Util.checkNotNull(className)){
			
			
			//数据库Bean
			DBBean dbBean = BeanFactory.getDbBean(className);
			String tableName = dbBean.getTableName();
			if(Util.checkNull(tableName)){
				throw new BrickException("DAO.getList:tableName is null!");
			}
			
			DataConfigBean confBean = null;
			isFirst=true;
			//处理排序
			if(orderBean!= null && orderBean.keySet().size()>0){
				//拼接order by sql语句
				condSqlBuf.append(" order by ");
				isFirst = true;
				for(Iterator iterator = orderBean.keySet().iterator();iterator.hasNext();){
					key = (String)iterator.next();	
					confBean = (DataConfigBean)dbBean.getOfProperty(key);
					if(confBean!=null && confBean.isField()){
						if(isFirst){
							condSqlBuf.append(confBean.getColumn()+" "+orderDirection(orderBean.get(key)));
							isFirst = false;
						}else{
							condSqlBuf.append(","+confBean.getColumn()+" "+orderDirection(orderBean.get(key)));
						}
					}
				}
			}
		}else{
			isFirst=true;
			//处理排序
			if(orderBean!= null && orderBean.keySet().size()>0){
				//拼接order by sql语句
				condSqlBuf.append(" order by ");
				isFirst = true;
				// Keys are taken as raw column names, so each must pass columnName's pattern or
				// the call throws before any SQL runs.
				for(Iterator iterator = orderBean.keySet().iterator();iterator.hasNext();){
					key = (String)iterator.next();					
					if(isFirst){
						condSqlBuf.append(columnName(key)+" "+orderDirection(orderBean.get(key)));
						isFirst = false;
					}else{
						condSqlBuf.append(","+columnName(key)+" "+orderDirection(orderBean.get(key)));
					}
				}
			}
		}
		return condSqlBuf.toString();
	}

	/**
	 * 校验排序方向
	 * @param value 排序方向
	 * @return asc/desc 或空
	 */
	private static String orderDirection(Object value){
		// A null direction adds nothing, which leaves the database's default ascending order.
		if(value==null){
			return "";
		}
		String direction = value.toString().trim();
		// Accepts blank, asc or desc in any letter case and returns the trimmed input as given.
		// Anything else throws before it can reach the SQL text.
		if(direction.length()==0 || "asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction)){
			return direction;
		}
		throw new BrickException("DAO:order direction is invalid!");
	}

	/**
	 * 校验列名
	 * @param name 列名
	 * @return 列名
	 */
	private static String columnName(String name){
		// (?U) makes \w match Unicode letters and digits. The name must contain only word
		// characters and dots, for example "t.name", so spaces, quotes and operators are refused.
		if(name!=null && name.matches("(?U)[\\w.]+")){
			return name;
		}
		throw new BrickException("DAO:column name is invalid!");
	}

	/**
	 * 按顺序设置语句的参数值
	 * @param stmt 语句
	 * @param params 参数值
	 * @param times 参数值在语句中出现的次数
	 */
	private static void setParams(PreparedStatement stmt, Object[] params, int times) throws SQLException {
		// Placeholder indexes keep counting across repeats. With params [a,b] and times 2, indexes
		// 1 to 4 get a, b, a, b.
		int i = 1;
		for(int n = 0; n < times; n++){
			for(Object value : params){
				stmt.setObject(i++, value);
			}
		}
	}

    
	/**
	 * 取查询语句的总记录数
	 * @param selectQuery select语句id
	 * @param IMap 参数
	 * @return 总记录条数
	 */	
	public long getObjectTotal(String selectQuery,IMap obj) {
		long count = 0;
		// The count statement must be registered before it is looked up by id, so the preparation
		// step comes before the query.
		prepareCountQuery(selectQuery);
		try {
			// The count statement must return a Long, which is unboxed into the result.
			count = (Long) getSqlMapClient().queryForObject(
					CountStatementUtil.getCountStatementId(selectQuery), obj);
		} catch (SQLException e) {
			throw new BrickException("查询总记录数错误！",e);
		}
		return count;
	}	

	/**
	 * 取查询语句的总记录数
	 * @param selectQuery select语句id
	 * @return
	 */
	public long getObjectTotal(String selectQuery) {
		long count = 0;
		prepareCountQuery(selectQuery);
		try {
			count = (Long) getSqlMapClient().queryForObject(
					CountStatementUtil.getCountStatementId(selectQuery));
		} catch (SQLException e) {
			log.error("Error",e);
			throw new BrickException("查询总记录数错误！",e);
		}
		return count;
	}	

	/**
	 * 准备计数查询语句
	 * @param selectQuery
	 */
	protected void prepareCountQuery(String selectQuery) {
		String countQuery = CountStatementUtil
				.getCountStatementId(selectQuery);
		// Registration happens only for clients exposing their executor delegate. With any other
		// client the count id is queried as it stands.
		if (getSqlMapClient() instanceof ExtendedSqlMapClient) {
			SqlMapExecutorDelegate delegate = ((ExtendedSqlMapClient) getSqlMapClient())
					.getDelegate();
			// getMappedStatement throws SqlMapException for an unknown id. That exception is the
			// signal to build the count statement from the select statement and register it, so
			// later calls find it already in place.
			try {
				// Look to see if we've already added a mapped statement
				delegate.getMappedStatement(countQuery);
			} catch (SqlMapException e) {
				// Create the count statement from the select statement
				delegate
						.addMappedStatement(CountStatementUtil
								.createCountStatement(delegate
										.getMappedStatement(selectQuery)));
			}
		}
	}
 
	public SqlMapClient getSqlMapClient() {
		return sqlMapClient;
	}
	
 

	/**
	 * Must be called before any data access, since every method reads this client, including the
	 * one that supplies the data source.
	 */
	public void setSqlMapClient(SqlMapClient sqlMapClient) {
		this.sqlMapClient = sqlMapClient;
	}
			
}
