/*
 * Servlet lifecycle hook. On startup it stores the ServletContext, applies path overrides, then
 * loads modules and beans. Each step depends on the one before it; shutdown does nothing.
 */
package com.prisarex.init;

import com.prisarex.manager.ContextUtil;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class ServletListener implements ServletContextListener {
    static Logger logger = Logger.getLogger(ServletListener.class.getName());

    public void contextDestroyed(ServletContextEvent event) {
    }

    public void contextInitialized(ServletContextEvent event) {
        ContextUtil.initContextUtil(event.getServletContext());
        InitLoad.loadProperties();
        InitLoad.LoadProject();
    }
}
