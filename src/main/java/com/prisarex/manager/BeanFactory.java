/*
 * Builds per-class data objects from the mappings LoadBeanManager has loaded. getClassBean returns
 * an IMap built from the mapping's data config and tagged with the class name. getDbBean copies
 * the property, column and table settings into a DBBean. An unknown name throws BrickException
 * from the first method and BusinessException from the second.
 */
package com.prisarex.manager;

import com.prisarex.data.DBBean;
import com.prisarex.data.DataConfigBean;
import com.prisarex.data.DataMap;
import com.prisarex.data.IMap;
import com.prisarex.data.MappingBean;
import com.prisarex.exception.BrickException;
import com.prisarex.exception.BusinessException;

public class BeanFactory {

    @SuppressWarnings("unchecked")
	public static IMap getClassBean(String className) {
        LoadBeanManager loadBeanManager = LoadBeanManager.getLoadBeanManager();
        MappingBean mappingBean = loadBeanManager.get(className);
         // A mapping that exists but has no data config is reported as not existing, just like an
         // unknown name.
         DataMap<String, DataConfigBean> meta = mappingBean == null ? null : mappingBean.getDataConfig();
        if(meta == null) {
        	throw new BrickException("Error: " + className + " not exist");
        }
        IMap result = new DataMap<String, DataConfigBean>(meta);
        result.setClassName(className);
        return result;
    }

    /**
     * Unlike getClassBean, a mapping with null configs is not rejected here; those nulls are
     * passed into the DBBean as they are.
     */
    public static DBBean getDbBean(String classBeanName) {
        LoadBeanManager loadBeanManager = LoadBeanManager.getLoadBeanManager();
        MappingBean mappingBean = loadBeanManager.get(classBeanName);
        if (mappingBean == null) {
            throw new BusinessException("类名称不正确！" + classBeanName);
        }
        DBBean bean = new DBBean();
        bean.setProperty(mappingBean.getDataConfig());
        bean.setColumn(mappingBean.getDbConfig());
        bean.setTableName(mappingBean.getTableName());

        return bean;
    }
}
