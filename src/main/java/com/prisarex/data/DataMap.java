/*
 * A HashMap that lowercases every String key on put, get and remove, so "Name" and "name" share
 * one entry. When built with a meta map, reads and writes of keys absent from meta throw
 * BrickException, and isEmpty judges only the fields meta marks as primary. Keys must be Strings,
 * or the casts fail.
 */
package com.prisarex.data;

import com.prisarex.exception.BrickException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DataMap<T,V> extends HashMap<T,V> implements IMap<T,V>,Cloneable,Serializable{
	
    private static final long serialVersionUID = 1L;
    
	private String className;
	/**
	 * Schema map whose values are DataConfigBean; null turns off all key checking.
	 */
	private DataMap meta;

	
	public IMap getMeta() {
		return this.meta;
	}
	
	public DataMap(){
		
	}
	
	
	public DataMap(DataMap meta){
		this.meta=meta;
	}
	
	public V remove(Object key){
		
		// A null key becomes the empty string, so remove(null) removes whatever is stored under
		// "".
		String keyname="";
		
		if(key!=null)
		{
		keyname= (String)key;
		}
		
		
		return super.remove(keyname.toLowerCase()	);
		
	}
	
	
	public V get(Object key){

		String keyname="";		
		
		if(key!=null)
		{
		keyname= ((String)key).toLowerCase();
		}
		
		if(meta!=null)
		{
			if (meta.get(keyname)==null){
				throw new BrickException(keyname+"> property not exist");
			} 
		}
		
		
		return super.get(keyname);
	}
	

	public V put(T key, V value){		
		
		String keyname="";
		
		if(key!=null)
		{
		keyname=((String)key).toLowerCase();
		if(meta!=null){
			DataConfigBean dataConfig=(DataConfigBean)meta.get(keyname);
			
			if (dataConfig==null){
				throw new BrickException(keyname+"> property not exist");
			} 
		}
		return  super.put((T)keyname, value);
		}else
		{
			// Null keys are rejected even without meta.
			throw new BrickException(keyname+"> property not exist");
		}
		
	
		
	}
	
	//覆盖实现只认PRIMARY
	
	public boolean isEmpty(){
		// With meta, the loop stops at the first primary field whose value is null or a String: it
		// returns true for null or an empty String and false otherwise. Non-String values are
		// skipped, and if no field decides, the result is false.
		if(meta==null) return super.isEmpty() ;
		if(super.isEmpty()) return true;
		
		Set<String> key= meta.keySet();
		Iterator it = key.iterator();
		
		while(it.hasNext()){
			String s=(String)it.next();
            DataConfigBean bean = (DataConfigBean)meta.get(s);
            
            if(bean != null && bean.isPrimary()){ 
            	
            	Object o =get(s);
            	if(o == null) return true;
            	
            	if(o instanceof String)
            	{           		
            		if(((String)o).length()==0)
            		{
            			return true;
            		}else
            		{
            			return false;
            		}
            	
            	}
  	
            }			
		}
		return false;
	}
	
	
	public String getClassName() {
		return className;
	}
 
	
	public Object getFieldType(String key){
		if(this.meta==null)return null;		
		DataConfigBean dataConfigBean=(DataConfigBean)this.meta.get(key);		
			if(dataConfigBean==null)
			{
				throw new BrickException(key+"> type do not exist");
			}			
		return dataConfigBean.getType(); 
	}

    public void setClassName(String className) {
        this.className = className;
    }	

}
