/*
 * Describes one parameter: a name, a DataTypes code, a ParamSourceTypes code, a default value, an
 * optional class name and nested sub-parameters. Two setters read fields set earlier: type must be
 * set before setDefaultValue(String), and both type and source before setClassName.
 */
package com.prisarex.data;

import com.prisarex.util.Util;

import java.sql.Date;
import java.util.List;

public class ParamBean {
	
	private String name;
	
	private String real;
	
	/**
	 * Starts at 0, which matches no DataTypes constant, so setDefaultValue(String) converts
	 * nothing until setType runs.
	 */
	private int type=0;
	
	private int check;
	
	private Object defaultValue;
	
	private String className;
	
	private int source;
	
	private String errMsg;
		
	private String remark;
	
	private List<ParamBean> subParams;
	
    
    public List<ParamBean> getSubParams() {
		return subParams;
	}

	public void setSubParams(List<ParamBean> subParams) {
		this.subParams = subParams;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getReal() {
		return real;
	}

	public void setReal(String real) {
		this.real = real;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	

	public int getCheck() {
		return check;
	}




	public void setCheck(int check) {
		this.check = check;
	}



	public Object getDefaultValue() {
		return defaultValue;
	}



	public void setDefaultValue(String defaultValue) {
			
		// The switch only checks that the text converts to the current type, and the String itself
		// is stored afterwards whatever the type. For type DOUBLE, "abc" fails Double.valueOf and
		// goes to Util.throwException, while "1.5" is stored as the String "1.5". Blank text skips
		// the check.
		if(Util.checkNotNull(defaultValue))
		{
			//校验默认值能否转换为对应类型
			try{
				switch(type)
				{
				case DataTypes.INTEGER:
					this.defaultValue=Integer.parseInt(defaultValue);
				
					break;
					
				case DataTypes.STRING:
					this.defaultValue=defaultValue;
				
					break;
					
				case DataTypes.DATE:
					this.defaultValue=Date.valueOf(defaultValue);
					
					break;
				case DataTypes.DOUBLE:
					this.defaultValue=Double.valueOf(defaultValue);
					
					break;
				case DataTypes.BOOLEAN:
					this.defaultValue=Boolean.valueOf(defaultValue);
					
					break;
				case DataTypes.LOGIC:
					this.defaultValue=defaultValue;	
					
					break;
				case DataTypes.ENTITY:
					this.defaultValue=defaultValue;
					
					break;
		
				default:			
				}
				
			}catch(RuntimeException e){
				Util.throwException("set default classCastException",e);
			}
			
		}
		this.defaultValue=defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue=defaultValue;
	}
	
	

	public int getSource() {
		return source;
	}




	public void setSource(int source) {
		this.source = source;
	}




	public String getClassName() {
		return className;
	}




	public void setClassName(String className) {
		
		// When the type is LOGIC, sources above INAPPLICATION (4), app.context through value,
		// require a class name: type 7 with source 6 and a null name goes to Util.throwException.
		if(this.type==DataTypes.LOGIC&& this.source > ParamSourceTypes.INAPPLICATION){
			if(className==null){
				Util.throwException("classname is null");
			}
		}
		
		this.className = className;
	}




	public String getErrMsg() {
		return errMsg;
	}




	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}




	public String getRemark() {
		
		// Falls back to the name when no remark is set.
		if(Util.checkNotNull(this.remark))
		{	
			return this.remark;
		}else
		{
			return this.name;
		}		
	}




	public void setRemark(String remark) {
		this.remark = remark;
	}

}
