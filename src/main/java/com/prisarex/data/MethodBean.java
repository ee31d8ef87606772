/*
 * Carries the configuration of one method: where it runs (Spring bean, class, Java method name,
 * database name, whether it is transactional), its error message and remark, and the in, out and
 * log parameter lists. The in parameters say how request data is bound into the call, and the out
 * parameters say where results go. Tests reach it by keys such as user.add.
 */
package com.prisarex.data;

import java.util.List;

/**
 * One configured method, registered by LoadModuleManager under "package.name".
 */
public class MethodBean {

	private String name;

	private String packageName;

	private String realclass;

	/**
	 * Java method invoked on the bean; a configured name whose method is absent fails at call
	 * time, as the user.lost tests show.
	 */
	private String methodName;

	private String source;

	private String dest;

	private String error;

	/**
	 * Name of the Spring bean that runs the method; the tests run most methods on brickBean and
	 * some on userService.
	 */
	private String springBean;

	private String DBName;

	private boolean trans;

	private String limit;

	private String errMsg;

	private String remark;

	/**
	 * Each ParamBean gives a value's name, type, source and default, which the web call uses to
	 * bind request, session, context and other values.
	 */
	private List<ParamBean> inParams;

	private List<ParamBean> outParams;

	private List<ParamBean> logParams;

	public void setName(String name) {
		this.name = name;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getRealclass() {
		return realclass;
	}

	public void setRealclass(String realclass) {
		this.realclass = realclass;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getSpringBean() {
		return springBean;
	}

	public void setSpringBean(String springBean) {
		this.springBean = springBean;
	}

	public String getDBName() {
		return DBName;
	}

	public void setDBName(String DBName) {
		this.DBName = DBName;
	}

	/**
	 * Named getTrans, not isTrans, so callers must use this getter for the flag.
	 */
	public boolean getTrans() {
		return trans;
	}

	public void setTrans(boolean trans) {
		this.trans = trans;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<ParamBean> getInParams() {
		return inParams;
	}

	public void setInParams(List<ParamBean> inParams) {
		this.inParams = inParams;
	}

	/**
	 * Out parameters name where results are written, such as the session or request.
	 */
	public List<ParamBean> getOutParams() {
		return outParams;
	}

	public void setOutParams(List<ParamBean> outParams) {
		this.outParams = outParams;
	}

	public List<ParamBean> getLogParams() {
		return logParams;
	}

	public void setLogParams(List<ParamBean> logParams) {
		this.logParams = logParams;
	}
}
