/*
 * Ordered list of sort fields, each flagged ASC or DESC and iterated in first-insertion order.
 */
package com.prisarex.data;

import java.util.LinkedHashMap;
import java.util.Set;

public class OrderBean {
	private LinkedHashMap<String, Integer> linked =new LinkedHashMap<String, Integer>();
	public static final int DESC=1;
	public static final int ASC=0;	
	public Set keySet() {
		return linked.keySet();
	} 
	public OrderBean(){		

	}
	
	public void put(String key, int order){
		linked.put(key, order);
	}
	
	public void put(String key){
		linked.put(key, ASC);
	}
	public String get(String key){
	// A key never put makes this unboxing throw NullPointerException; codes other than 0 and 1
	// read as "asc".
	int order=linked.get(key);
		switch(order){
		case ASC:
			return "asc";
		case DESC:
			return "desc";
		default:
			return "asc";		
		}
	}
	
	
	

}
