/*
 * Mutable carrier for one AppCaller call. The caller sets the method name and input map.
 * AppCaller.ExeMethod then fills in the resolved MethodBean, the output map, the flag and the
 * error message.
 */
package com.prisarex.manager;

import com.prisarex.data.IMap;
import com.prisarex.data.MethodBean;

public class ExecBean {
    private String methodName = "";
    private IMap inMap;
    private IMap outMap;
    /**
     * Left null to make AppCaller look it up by methodName; set it beforehand to skip that lookup.
     */
    private MethodBean methodBean;
    /** -1: method not found, 0: execution failed, 1: success. */
    private int flag = -1;
    /**
     * Starts empty, so reading it needs no null check. It stays empty after a successful call.
     */
    private String errMsg = "";

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public IMap getInMap() {
        return inMap;
    }

    public void setInMap(IMap inMap) {
        this.inMap = inMap;
    }

    public IMap getOutMap() {
        return outMap;
    }

    public void setOutMap(IMap outMap) {
        this.outMap = outMap;
    }

    public MethodBean getMethodBean() {
        return methodBean;
    }

    public void setMethodBean(MethodBean methodBean) {
        this.methodBean = methodBean;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

}
