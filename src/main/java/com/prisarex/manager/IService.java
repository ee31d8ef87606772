/*
 * Contract for a service holding a DAO that runs named methods on IMap parameters.
 */
package com.prisarex.manager;

import com.prisarex.dao.IBaseDAO;
import com.prisarex.data.IMap;

/**
 * 入口接口
 */
public interface IService {
	
	public void setDb(IBaseDAO dao);
	
	public IBaseDAO getDb();
	
	public IMap execute(String method, IMap paramMap);
}
