/*
 * Runs a named operation on a service subclass by reflection: execute finds a method declared on
 * the runtime class that takes one IMap, invokes it on this instance and returns its result cast
 * to IMap. Subclasses reach the data layer through the db field, which setDb fills.
 */
package com.prisarex.api;

import com.prisarex.dao.IBaseDAO;
import com.prisarex.data.IMap;
import com.prisarex.exception.BrickException;
import com.prisarex.exception.BusinessException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Service{
	

	protected IBaseDAO db;

	public IMap execute(String methodName,IMap in){
		Method methodinvoke=null;
		Object obj=null;
		
		try {
			// getDeclaredMethod sees only methods declared on the concrete class itself, not
			// inherited ones, and needs exactly one IMap parameter; a failed lookup becomes a
			// BrickException.
			methodinvoke= this.getClass().getDeclaredMethod(methodName,IMap.class);
		} catch (Exception e) {
			throw new BrickException("找不到类方法！ "+methodName, e);
		}
		
		try {
			obj= methodinvoke.invoke(this, in);
			
		}catch(Exception e){
			
			if(e instanceof InvocationTargetException)				
			{
				Throwable targetEx=((InvocationTargetException)e).getTargetException();
				// Business and Brick exceptions thrown by the target pass through unchanged; any
				// other cause is printed and wrapped in a BrickException.
				if(targetEx instanceof BusinessException)
				{
					
					throw (BusinessException)targetEx;
				
				}else if(targetEx instanceof BrickException)
				{
			
					throw (BrickException)targetEx;
			
				}
				
				targetEx.printStackTrace();
				throw new BrickException("执行方法错误！ "+methodName, targetEx);
			}
			
			e.printStackTrace();
			
			throw new BrickException("执行方法错误！ "+methodName, e);
		}
		
		return (IMap)obj;
		
	}


	public void setDb(IBaseDAO db) {
		this.db = db;
	}
	
	
	public IBaseDAO getDb() {	
		return db;
	}
	
	public void afterPropertiesSet() throws Exception {
		
	}

	public void destroy() throws Exception{
			
	}


}
