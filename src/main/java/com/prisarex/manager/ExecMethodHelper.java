/*
 * Turns an HTTP request into the inputs for a method described by a MethodBean, then runs it.
 * ExecWebCall finds the MethodBean by name through LoadModuleManager when none is set, resets the
 * ExecBean's flag and input map, and calls getInParams. getInParams takes each declared input
 * parameter from request parameters, attributes, session, servlet context, the request or response
 * objects, or a constant default, and passes it to setInValue for conversion and checks. LOGIC and
 * LIST parameters are first built by parseLogic and parseList. The first failing parameter stops
 * the work with an error message on the ExecBean, and AppCaller.ExeMethod runs only after every
 * parameter succeeds.
 */
package com.prisarex.manager;

import com.prisarex.data.DataMap;
import com.prisarex.data.DataTypes;
import com.prisarex.data.IMap;
import com.prisarex.data.MethodBean;
import com.prisarex.data.ParamBean;
import com.prisarex.data.ParamSourceTypes;
import com.prisarex.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 执行方法的时候的助手类
 */
public class ExecMethodHelper {
	static Logger logger = Logger.getLogger(ExecMethodHelper.class.getName());
	
	/**
	 * Flattens each parameter into one string, joining multiple values with commas, so ids=3&ids=7
	 * maps to "3,7"; a null value becomes "".
	 */
	public  static Map getParameterMap(HttpServletRequest request){
		Map properties = request.getParameterMap();
		Map returnMap = new HashMap();
		Iterator entries = properties.entrySet().iterator();
		Map.Entry entry;
		String name = "";
		String value = "";
		while (entries.hasNext()) {
			entry = (Map.Entry) entries.next();
			name = (String) entry.getKey();
			Object valueObj = entry.getValue();
			if(null == valueObj){
				value = "";
			}else if(valueObj instanceof String[]){
				String[] values = (String[])valueObj;
				value = "";
				for(int i=0;i<values.length;i++){
					value = value+values[i];
					value = value + ",";
				}
				// Removes the comma appended after the last value.
				value = value.substring(0, value.length()-1);
			}else{
				value = valueObj.toString();
			}
			returnMap.put(name, value);
		}
		return returnMap;
	}
	
	/**
	 * Unlike getParameterMap, keeps multi-valued parameters as their String[] and unwraps
	 * one-element arrays to the lone string, so ids=3&ids=7 stays {"3","7"} while name=a becomes
	 * "a"; getInParams reads from this map.
	 */
	public static IMap getParameterIMap(HttpServletRequest request){
		Map properties = request.getParameterMap();
		IMap returnMap = new DataMap();
		Iterator entries = properties.entrySet().iterator();
		Map.Entry entry;
		String name = "";
		while (entries.hasNext()) {
			entry = (Map.Entry) entries.next();
			name = (String) entry.getKey();
			Object valueObj = entry.getValue();
			if(null == valueObj){
				valueObj = "";
			}
			if(valueObj instanceof String[]){
				String[] values = (String[])valueObj;
				if(values.length>1){
					returnMap.put(name, valueObj);
				}else{
					returnMap.put(name, values[0]);
				}
			}else{
				returnMap.put(name, valueObj);
			}
		}
		return returnMap;
	}
	
	/**
	 * Builds a "package.method" key from the last two path segments: "/app/user/list/" loses its
	 * trailing slash, giving method "list" and package "user", so it returns "user.list" and sets
	 * request attribute "pageurl" to "user/list". A path with fewer than two slashes, such as
	 * "user/list", returns "" without setting the attribute.
	 */
	public static String pathToMethodName(String path,HttpServletRequest request) {
		String methodName = "";
		String packageName = "";
		if(!Util.checkNotNull(path)){
			return "";
		}
		
		if(path.endsWith("/")){
			path = path.substring(0, path.length()-1);
		}
		
		int i = path.lastIndexOf("/");
		if(i == -1){
			return "";
		}
		methodName = path.substring(i+1);
		
		path = path.substring(0,i);
		i = path.lastIndexOf("/");
		if(i == -1){
			return "";
		}
		packageName = path.substring(i+1);
		if(!Util.checkNotNull(packageName) || !Util.checkNotNull(methodName)){
			return "";
		}
		request.setAttribute("pageurl", packageName+"/"+methodName);
		return packageName+'.'+methodName;
	}
	
	/**
	 * Builds the object for a LOGIC parameter. Without sub-parameters a class name is required
	 * and every meta key is copied from the request unconverted. With sub-parameters each one is
	 * converted and checked by setInValue. Returns null, with the error message set, on failure.
	 */
	private static Object parseLogic(ParamBean paramBean,IMap request,ExecBean bean){
		List<ParamBean> sub = paramBean.getSubParams();
		Object value = null;
		if(Util.checkNotNull(paramBean.getClassName())){
			value = BeanFactory.getClassBean(paramBean.getClassName());
		}else{
			value = new DataMap();
		}
		if(null == sub){
			if(!Util.checkNotNull(paramBean.getClassName())){
				bean.setErrMsg("系统未定义Logic类类型！"+bean.getMethodName());
				return null;
			}
			// Only keys in the bean's meta are filled, so request parameters it does not declare
			// are ignored.
			for (Object key : ((IMap)value).getMeta().keySet()) {
				((IMap)value).put(key, request.get(key));
			}
			return value;
		}
		// Each sub-parameter is read by its name but stored under its real key, with valueIsObj
		// false so conversion and required checks apply.
		for(ParamBean subBean:sub){
			Object subValue = request.get(subBean.getName());
			if(!setInValue(subBean, subValue, (IMap)value, bean,false)){
				return null;
			}
		}
		return value;
	}
	
	/**
	 * Turns column-wise request data into a list of row maps: each field becomes a String[] and
	 * row i takes element i of every field, so a=1,2 and b=x,y give rows {a:1,b:x} and {a:2,b:y}.
	 * The row count is the length of whichever non-empty field is read last. Returns null with an
	 * error message on failure.
	 */
	private static Object parseList(ParamBean paramBean,IMap request,ExecBean bean){
		List<ParamBean> sub = paramBean.getSubParams();
		IMap value = null;
		if(Util.checkNotNull(paramBean.getClassName())){
			value = BeanFactory.getClassBean(paramBean.getClassName());
		}else{
			value = new DataMap();
		}
		// Maps each real key to its sub-parameter so row cells are converted by setInValue; keys
		// filled from the meta have no entry and are stored raw.
		IMap check = new DataMap();
		int arysSize = 0;
		if(null == sub){
			if(!Util.checkNotNull(paramBean.getClassName())){
				bean.setErrMsg("系统未定义Logic类类型！"+bean.getMethodName());
				return null;
			}
			for (Object key : value.getMeta().keySet()) {
				Object obj = request.get(key);
				if(Util.checkNotNull(obj)){
					String[] arys = obj instanceof String[] ? (String[])obj : obj.toString().split(",");
					arysSize = arys.length;
					value.put(key, arys);
				}
			}
		}else{
			for(ParamBean subBean:sub){
				Object obj = request.get(subBean.getName());
				if(Util.checkNotNull(obj)){
					String[] arys = null;
					if(obj instanceof String[]){
						arys = (String[])obj;
					}else{
						arys = obj.toString().split(",");
					}
					arysSize = arys.length;
					check.put(subBean.getReal(), subBean);
					value.put(subBean.getReal(), arys);
				}else{
					// A missing required field fails the whole list; a missing optional one is
					// absent from every row.
					if(1 == subBean.getCheck()){
						if(Util.checkNotNull(subBean.getErrMsg())){
							bean.setErrMsg(subBean.getErrMsg());
						}else{
							bean.setErrMsg(subBean.getRemark()+"数值为空！");
						}
						return null;
					}
				}
			}
		}
		List list = new ArrayList();
		// With no non-empty field, arysSize stays 0 and an empty list is returned.
		for (int i = 0;i<arysSize;i++) {
			IMap map = null;
			// Each row gets its own bean or DataMap.
			if(Util.checkNotNull(paramBean.getClassName())){
				map = BeanFactory.getClassBean(paramBean.getClassName());
			}else{
				map = new DataMap();
			}
			Object obj;
			for (Object key : value.keySet()) {
				obj = value.get(key);
				if(Util.checkNotNull(obj)){
					String[] arys = (String[])obj;
					// A field with fewer values than rows leaves the cell empty.
					Object subValue = i < arys.length ? arys[i] : null;
					ParamBean subBean = (ParamBean) check.get(key);
					if(null != subBean){
						if(!setInValue(subBean, subValue, map, bean,false)){
							return null;
						}
					}else{
						map.put(key, subValue);
					}
					
				}
			}
			list.add(map);
		}
		return list;
	}
	
	/**
	 * 将页面提交的参数赋到ExecBean的IN参数Map中
	 */
	public static boolean getInParams(HttpServletRequest request
			,HttpServletResponse response, ExecBean bean){
		boolean result = false;
		try {
			IMap myrequest = ExecMethodHelper.getParameterIMap(request);
			for (ParamBean paramBean : bean.getMethodBean().getInParams()) {
				Object value = null;
				// True makes setInValue store the value unconverted; only plain request parameters
				// and VALUE defaults go through type conversion.
				boolean valueIsObj = false;
				// Any other source leaves value null, which setInValue treats as missing.
				switch (paramBean.getSource()) {
				case ParamSourceTypes.INPARAMETER:
					if(paramBean.getType() == DataTypes.LOGIC){
						value = parseLogic(paramBean,myrequest,bean);
						// The parse helpers have already set the error message.
						if(value == null){
							return result;
						}
						valueIsObj = true;
					}else if( paramBean.getType() == DataTypes.ENTITY ){
						// ENTITY always fails the call.
						bean.setErrMsg("系统暂时不支持ENTITY类型！");
						return result;
					}else if(paramBean.getType() == DataTypes.LIST){
						value = parseList(paramBean,myrequest,bean);
						if(value == null){
							return result;
						}
						valueIsObj = true;
					}else{
						// Scalar types get the raw string or String[] here; setInValue converts
						// it.
						value = myrequest.get(paramBean.getName());
					}
					break;
				case ParamSourceTypes.INATTRIBUTE:
					value = request.getAttribute(paramBean.getName());
					valueIsObj = true;
					break;
				case ParamSourceTypes.INSESSION:
					value = request.getSession().getAttribute(paramBean.getName());
					valueIsObj = true;
					break;
				case ParamSourceTypes.INAPPLICATION:
					value = request.getSession().getServletContext().getAttribute(paramBean.getName());
					valueIsObj = true;
					break;
				case ParamSourceTypes.CONTEXT:
					value = request.getSession().getServletContext();
					valueIsObj = true;
					break;
				case ParamSourceTypes.REQUEST:
					value = request;
					valueIsObj = true;
					break;
				case ParamSourceTypes.SESSION:
					value = request.getSession();
					valueIsObj = true;
					break;
				case ParamSourceTypes.RESPONSE:
					value = response;
					valueIsObj = true;
					break;
				case ParamSourceTypes.VALUE:
					// The default is converted like a submitted value.
					value = paramBean.getDefaultValue();
					break;
				}
				// Stores under the parameter's real name in the in map; the first failure ends the
				// loop with false.
				if(!setInValue(paramBean, value, bean.getInMap(), bean,valueIsObj)){
					return result;
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception raised while reading sources or converting becomes this generic
			// message and a false result.
			bean.setErrMsg("系统赋值错误！");
		}
		return result;
	}
	

	/**
	 * 按参数类型将页面提交的数据赋值到目标Map中，失败时在ExecBean中设置错误信息
	 */
	private static boolean setInValue(ParamBean paramBean, Object obj,
			Map target, ExecBean bean,boolean valueIsObj) {
		// succeeded means a value was stored; isErr means a value was present but failed
		// conversion, which selects the "类型不正确" message instead of "未填写".
		boolean succeeded = false;
		boolean isErr = false;
		if(obj != null){
			if(valueIsObj){
				target.put(paramBean.getReal(), obj);
				// An empty IMap is stored but counts as missing, so it falls through to the
				// required and default handling.
				if(obj instanceof IMap)
				{
					IMap map = (IMap)obj;
					if(!map.isEmpty()){
						succeeded = true;
					}
				}else{
					succeeded = true;
				}
			}else{
				// ARRAY always yields a String[], splitting plain text on commas.
				if(paramBean.getType() == DataTypes.ARRAY){
					if(obj instanceof String[]){
						target.put(paramBean.getReal(), obj);
					}else{
						target.put(paramBean.getReal(), obj.toString().split(","));
					}
					succeeded = true;
				}else{
					if(Util.checkNotNull(obj)){
						if(obj instanceof String[]){
							// Scalar types use only the first value, so {"5","9"} as INTEGER gives
							// 5.
							obj = ((String[])obj)[0];
						}
						// Rechecked because the first element may itself be empty.
						if(Util.checkNotNull(obj)){
							switch (paramBean.getType()) {
							case DataTypes.INTEGER:
								try {
									target.put(paramBean.getReal(), Integer.parseInt((String)obj));
									succeeded = true;
								} catch (NumberFormatException e) {
									isErr = true;
								}
								break;
							case DataTypes.STRING:
								target.put(paramBean.getReal(), ((String) obj).trim());
								succeeded = true;
								break;
							case DataTypes.DATE:
								try {
									// SimpleDateFormat is lenient by default, so out-of-range
									// month or day values roll over instead of failing.
									SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd"); 
									Date d = formatter.parse((String)obj); 
									target.put(paramBean.getReal(), d);
									succeeded = true;
								} catch (ParseException e) {
									isErr = true;
								}
								break;
							case DataTypes.DOUBLE:
								try {
									target.put(paramBean.getReal(), Double.parseDouble((String)obj));
									succeeded = true;
								} catch (NumberFormatException e) {
									isErr = true;
								}
								break;
							case DataTypes.BOOLEAN:
								try {
									// Boolean.parseBoolean gives true only for "true" in any case,
									// and false for any other text, without an error.
									target.put(paramBean.getReal(), Boolean.parseBoolean((String)obj));
									succeeded = true;
								} catch (NumberFormatException e) {
									isErr = true;
								}
								break;
							// Types without a case store the first value unconverted.
							default:
								target.put(paramBean.getReal(), obj);
								succeeded = true;
								break;
							}
						}
					}
				}
			}
		}
		// Missing but not malformed: required parameters fail; optional ones succeed with the
		// default value, or for STRING the raw object.
		if(!isErr){
			if(succeeded == false){
				if(1 == paramBean.getCheck()){
					if(Util.checkNotNull(paramBean.getErrMsg())){
						bean.setErrMsg(paramBean.getErrMsg());
					}else{
						bean.setErrMsg(paramBean.getRemark()+"数值为空！");
					}
				}else{
					succeeded = true;
					if(Util.checkNotNull(paramBean.getDefaultValue())){
						// The default value is stored as it is, without conversion.
						target.put(paramBean.getReal(), paramBean.getDefaultValue());
					}else{
						if(obj != null ){
							if(paramBean.getType() == DataTypes.STRING){
								target.put(paramBean.getReal(), obj);
							}
						}
					}
				}
			}
		}
		// Conversion failures return false with a "类型不正确" message; for a missing required value
		// the message set here replaces the one set above.
		if(succeeded == false){
			if(isErr){
				if(Util.checkNotNull(paramBean.getErrMsg())){
					bean.setErrMsg(paramBean.getErrMsg());
				}else{
					bean.setErrMsg(paramBean.getRemark()+"类型不正确！");
				}
				return false;
			}else{
				if(Util.checkNotNull(paramBean.getErrMsg())){
					bean.setErrMsg(paramBean.getErrMsg());
				}else{
					bean.setErrMsg(paramBean.getRemark()+"未填写！");
				}
			}
		}
		return succeeded;
	}
	
	/**
	 * A preset MethodBean skips the lookup; the flag stays -1 when the method can't be found and
	 * becomes 0 once it is resolved. A fresh input map per call keeps earlier inputs out, and the
	 * method runs only when every parameter is read.
	 */
	public static void ExecWebCall(ExecBean bean,HttpServletRequest request,
			HttpServletResponse response){
		bean.setFlag(-1);
		if(bean.getMethodBean() == null){
			MethodBean methodBean = LoadModuleManager.getLoadManager().get(bean.getMethodName());
			if(!Util.checkNotNull(methodBean)){
				bean.setErrMsg("找不到方法："+bean.getMethodName());
				return;
			}
			bean.setMethodBean(methodBean);
		}
		bean.setFlag(0);
		bean.setInMap(new DataMap());
		if(!getInParams(request, response, bean)){
			return;
		}
		AppCaller.ExeMethod(bean);
	}
}
