/*
 * Static holder for the ServletContext used to look up Spring beans. initContextUtil must be
 * called before getSpringBean or getBrickBean. getSpringBean finds the Spring web application
 * context registered on that ServletContext and returns the named bean.
 */
package com.prisarex.manager;

import com.prisarex.util.Util;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

@SuppressWarnings("static-access")
public class ContextUtil {
    private static final Log log = LogFactory.getLog(ContextUtil.class);
    public static ServletContext servletContext;
    public static ContextUtil context = new ContextUtil();

    private ContextUtil() {

    }

    public static void initContextUtil(ServletContext servletContext) {
        ContextUtil.servletContext = servletContext;
    }

    /**
     * Replaces the shared context instance with the argument.
     */
    public static void getContextUtil(ContextUtil context) {
        ContextUtil.context = context;
    }

    public static Object getSpringBean(String bean) {
        // Returns null when no root web application context is registered, in which case the next
        // line throws NullPointerException.
        WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(servletContext);
        return context.getBean(bean);
    }

    /** Records the real class name and returns the Spring bean, "brickBean" when none is given. */
    public static Object getBrickBean(String bean, String springBean) {
    	Logic.setRealClassName(bean);
        return getSpringBean(Util.checkNulltoDefault(springBean, "brickBean"));
    }

}
