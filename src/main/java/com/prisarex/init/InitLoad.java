/*
 * Holds the bean, module and event config file paths as static state, with built-in defaults.
 * loadProperties may override them from init.properties under the web app root, so it must run
 * after ContextUtil.initContextUtil and before LoadProject or reloadProject read the paths.
 * LoadProject loads modules, then beans. reloadProject destroys both managers, then loads beans,
 * then modules. Both log any RuntimeException and return false instead of throwing.
 */
package com.prisarex.init;

import com.prisarex.manager.ContextUtil;
import com.prisarex.manager.LoadBeanManager;
import com.prisarex.manager.LoadModuleManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class InitLoad {
    static Logger logger = Logger.getLogger(InitLoad.class.getName());
    private static String beansXMLPath = "beans.xml";
    private static String modulesXMLPath = "modules.xml";
    private static String eventsXMLPath = "events.xml";
    private static Logger log = Logger.getLogger(InitLoad.class);

    @SuppressWarnings("unchecked")
    public static void loadProperties() {
        Properties initProp = null;
        FileInputStream in = null;
        String fileName = "/WEB-INF/config/properties/init.properties";
        // getRealPath("") gives the web app root on disk. If ContextUtil.servletContext was never
        // set, this line throws NullPointerException.
        String path = ContextUtil.servletContext.getRealPath("") + fileName;
        File file = new File(path);
        // A missing file is not an error; the default paths stay in place.
        if (file.exists()) {
            try {
                initProp = new Properties();
                in = new FileInputStream(file);
                if (in != null) {
                    initProp.load(in);
                    in.close();
                    // Each key is applied only when present, so the file may override any subset
                    // of the paths, for example only "modules".
                    if (initProp.containsKey("beans"))
                        InitLoad.beansXMLPath = initProp.getProperty("beans");
                    if (initProp.containsKey("modules"))
                        InitLoad.modulesXMLPath = initProp.getProperty("modules");
                    if (initProp.containsKey("events"))
                        InitLoad.eventsXMLPath = initProp.getProperty("events");
                }
            } catch (IOException e) {
                logger.error(e);
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        logger.error(e);
                    }
                }
            }
        }
    }

    public static boolean reloadProject() {
        try {
            LoadBeanManager beanManager = LoadBeanManager.getLoadBeanManager();
            LoadModuleManager moduleManager = LoadModuleManager.getLoadManager();
            // Both managers are emptied before either reload starts. A failure part way through
            // therefore leaves them partly loaded, and the method returns false.
            beanManager.destory();
            moduleManager.destory();
            beanManager.loadBeans(InitLoad.beansXMLPath);
            moduleManager.loadModules(InitLoad.modulesXMLPath);
            return true;
        } catch (RuntimeException e) {
            logger.error("reloadProject Err！ ", e);
            return false;
        }
    }

    public static boolean LoadProject() {
        try {
            logger.info("加载功能xml:modules.xml");
            LoadModuleManager.getLoadManager().loadModules(InitLoad.modulesXMLPath);
            logger.info("加载功能xml:modules.xml完毕");
            logger.info("加载bean xml:beans.xml");
            LoadBeanManager.getLoadBeanManager().loadBeans(InitLoad.beansXMLPath);
            logger.info("加载bean xml:beans.xml完毕");
            return true;
        } catch (RuntimeException e) {
            logger.error("reloadProject Err！ ", e);
            e.printStackTrace();
            return false;
        }
    }
}
