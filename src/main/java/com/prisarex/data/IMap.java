/*
 * Map contract extended with a class name, a metadata map and a field-type lookup by key.
 */
package com.prisarex.data;

import java.util.Map;

public interface IMap<T,V> extends Map<T,V>{

	public String getClassName();
    public IMap getMeta() ;
    public void setClassName(String className);
    public Object getFieldType(String key);
    
}
