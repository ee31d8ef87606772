/*
 * Integer codes for field data types, with a parser that turns a configuration string into one of
 * them.
 */
package com.prisarex.data;

import com.prisarex.util.Util;

/**
 * 定义数据类型
 */

public class DataTypes {
	
	public static final int INTEGER=1;
	public static final int STRING=2;
	public static final int DATE=3;
	public static final int DOUBLE=4;
	public static final int BOOLEAN=5;
	public static final int LOGIC=7;
	public static final int ENTITY=8; 
	public static final int CONTEXT=9;
	public static final int ARRAY=10; 	
	public static final int LIST=11; 
	/**
	 * Blank input, as judged by Util.checkNotNull, gives STRING. Numeric text is returned as
	 * parsed without a range check, so "12" yields 12. Names otherwise match case-insensitively,
	 * so "DATE" gives 3, and any unknown name, "string" included, falls back to STRING.
	 */
	public static int toDataType(String value){
		int i=STRING;
		if(!Util.checkNotNull(value))
			return i;
		
		try{
		 i=Integer.parseInt(value);			
		}catch(NumberFormatException e){
			if("integer".equals(value.toLowerCase())){
				return INTEGER;
			}
			
			if("date".equals(value.toLowerCase())){
				return DATE;
			}
			
			if("double".equals(value.toLowerCase())){
				return DOUBLE;
			}			
			if("boolean".equals(value.toLowerCase())){
				return BOOLEAN;
			}
			if("logic".equals(value.toLowerCase())){
				return LOGIC;
			}
			if("entity".equals(value.toLowerCase())){
				return ENTITY;
			}
			if("context".equals(value.toLowerCase())){
				return CONTEXT;
			}
			if("array".equals(value.toLowerCase())){
				return ARRAY;
			}
			if("list".equals(value.toLowerCase())){
				return LIST;
			}
			
			return STRING;
		}
		return i;
	}
}
