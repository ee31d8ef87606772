/*
 * Runs a configured service method by name. ExeMethod(ExecBean) resolves the MethodBean through
 * LoadModuleManager and fetches the target from Spring through ContextUtil. execute then
 * reflectively invokes that class's public method taking one IMap. Failures are recorded on the
 * ExecBean as a flag and a message rather than thrown. ExeMethod(String, IMap) wraps this and
 * turns any non-success flag back into a BusinessException.
 */
package com.prisarex.manager;

import com.prisarex.data.IMap;
import com.prisarex.data.MethodBean;
import com.prisarex.exception.BrickException;
import com.prisarex.exception.BusinessException;
import com.prisarex.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AppCaller {

    public static IMap ExeMethod(String method, IMap in) {
        ExecBean bean = new ExecBean();
        bean.setMethodName(method);
        bean.setInMap(in);
        ExeMethod(bean);
        // The flag is still -1 only when lookup failed, because the lookup branch returns before
        // setFlag(0).
        if (bean.getFlag() == -1) {
            throw new BusinessException(method + "方法不存在");
        } else if (bean.getFlag() != 1) {
            throw new BusinessException(bean.getErrMsg());
        }
        return bean.getOutMap();
    }

    public static IMap execute(Object bean, String className, String methodName, IMap in) {
        Method methodinvoke = null;
        Object obj = null;
        try {
            // The method is looked up on the named class but invoked on the Spring bean passed in.
            // If the bean is not an instance of that class, invoke throws, and the error is
            // wrapped below.
            Class<?> cls = Class.forName(className);
            methodinvoke = cls.getMethod(methodName, IMap.class);
        } catch (Exception e) {
            throw new BrickException("找不到类方法！ " + methodName, e);
        }
        try {
            obj = methodinvoke.invoke(bean, in);
        } catch (Exception e) {
            // InvocationTargetException wraps whatever the invoked method itself threw. Framework
            // and business exceptions are rethrown unchanged so callers can tell them apart.
            if (e instanceof InvocationTargetException) {
                Throwable targetEx = ((InvocationTargetException) e).getTargetException();
                if (targetEx instanceof BusinessException) {
                    throw (BusinessException) targetEx;
                } else if (targetEx instanceof BrickException) {
                    throw (BrickException) targetEx;
                }
                targetEx.printStackTrace();
                throw new BrickException("执行方法错误！ " + methodName, targetEx);
            }
            e.printStackTrace();
            throw new BrickException("执行方法错误！ " + methodName, e);
        }

        // If the invoked method returns something that is not an IMap, this cast throws
        // ClassCastException outside the try blocks.
        return (IMap) obj;
    }

    public static void ExeMethod(ExecBean bean) {
        MethodBean methodBean;
        // A MethodBean set beforehand skips the lookup by name.
        if (bean.getMethodBean() == null) {
            methodBean = LoadModuleManager.getLoadManager().get(bean.getMethodName());
            if (!Util.checkNotNull(methodBean)) {
                bean.setErrMsg("找不到方法：" + bean.getMethodName());
                return;
            }
            bean.setMethodBean(methodBean);
        }

        // 0 marks "found but not yet succeeded", so any exception below leaves the flag at 0.
        bean.setFlag(0);

        IMap out = null;
        Object service = null;
        try {
            service = ContextUtil.getBrickBean(bean.getMethodBean().getRealclass(), bean.getMethodBean().getSpringBean());

            out = execute(service, bean.getMethodBean().getRealclass(), bean.getMethodBean().getMethodName(), bean.getInMap());

            bean.setOutMap(out);
            bean.setFlag(1);
        } catch (BusinessException e) {
            e.printStackTrace();
            bean.setErrMsg(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // isDebug currently returns true, so the raw exception message is always used.
            // Otherwise the configured errMsg would be chosen, then the remark plus a fixed
            // suffix.
            if (BrickDebug.isDebug()) {
                bean.setErrMsg(e.getMessage());
            } else if (Util.checkNotNull(bean.getMethodBean().getErrMsg())) {
                bean.setErrMsg(bean.getMethodBean().getErrMsg());
            } else {
                bean.setErrMsg(bean.getMethodBean().getRemark() + "出错了！");
            }
        }
    }

}
