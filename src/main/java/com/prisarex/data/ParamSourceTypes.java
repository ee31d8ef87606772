/*
 * Integer codes for where a parameter is read from, given by the IN and app constants and VALUE,
 * and where a result is written to, given by the TO constants, with parsers that turn
 * configuration strings into each kind.
 */
package com.prisarex.data;

import com.prisarex.util.Util;

public class ParamSourceTypes {
	
	public static final int INPARAMETER=1;
	
	public static final int INATTRIBUTE=2;
	public static final int INSESSION=3;
	
	public static final int INAPPLICATION=4;
	public static final int CONTEXT=5;
	public static final int REQUEST=6;
	public static final int SESSION=7;
    public static final int RESPONSE=8;  
    public static final int VALUE=9;
    
    /**
     * Output codes reuse the values 2 to 4, the same numbers as INATTRIBUTE, INSESSION and
     * INAPPLICATION.
     */
    public static final int TOREQUEST=2;
    public static final int TOSESSION=3;
    public static final int TOAPPLICATION=4;
    
    
    /**
     * Blank input gives INPARAMETER, and numeric text is returned without a check. Names match
     * case-insensitively: "context" gives INAPPLICATION (4), while "app.context" gives CONTEXT
     * (5). Unknown names give INPARAMETER.
     */
    public static int toInSourceType(String value){
		int i=INPARAMETER;
		if(!Util.checkNotNull(value))
			return i;
		
		try{
		 i=Integer.parseInt(value);			
		}catch(NumberFormatException e){
			if("attr".equals(value.toLowerCase())){
				return INATTRIBUTE;
			}
			
			if("session".equals(value.toLowerCase())){
				return INSESSION;
			}
			
			if("context".equals(value.toLowerCase())){
				return INAPPLICATION;
			}			
			if("app.context".equals(value.toLowerCase())){
				return CONTEXT;
			}
			if("app.request".equals(value.toLowerCase())){
				return REQUEST;
			}
			if("app.session".equals(value.toLowerCase())){
				return SESSION;
			}
			if("app.response".equals(value.toLowerCase())){
				return RESPONSE;
			}		
			if("value".equals(value.toLowerCase())){
				return VALUE;
			}			
			return INPARAMETER;
		}
		return i;
	}
    
    /**
     * Output parsing follows the same scheme: blank or unknown names give TOREQUEST (2), "session"
     * gives 3 and "context" gives 4.
     */
    public static int toOutSourceType(String value){
		int i=TOREQUEST;
		if(!Util.checkNotNull(value))
			return i;
		
		try{
		 i=Integer.parseInt(value);			
		}catch(NumberFormatException e){
			
			if("session".equals(value.toLowerCase())){
				return TOSESSION;
			}
			
			if("context".equals(value.toLowerCase())){
				return TOAPPLICATION;
			}			
		
			
			return TOREQUEST;
		}
		return i;
	}
	

}
