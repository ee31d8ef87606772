/*
 * Loads object-to-table mapping definitions from XML into one shared registry. loadBeans reads an
 * index file whose bean elements name mapping files; loadBeanConfig parses each, and parseBeanXML
 * builds one MappingBean per class element with DataConfigBean entries keyed both by property name
 * and by column. Malformed or duplicate entries throw BrickException through showMsg, which stops
 * loading, while classes registered before the failure stay in the map. get looks mappings up by
 * class name and destory empties the registry.
 */
package com.prisarex.manager;

import com.prisarex.data.DataConfigBean;
import com.prisarex.data.DataMap;
import com.prisarex.data.MappingBean;
import com.prisarex.exception.BrickException;
import com.prisarex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 加载Bean的管理类
 */
public class LoadBeanManager {
	
	static Logger logger = Logger.getLogger(LoadBeanManager.class.getName());
	
	/**
	 * Keyed by the class element's name attribute and shared by all callers of the singleton.
	 */
	private Map<String, MappingBean> mapping = null;
	
	private static LoadBeanManager loadBeanManager = new LoadBeanManager();
	
	private LoadBeanManager(){
		mapping = new DataMap<String, MappingBean>();
	}
	
	public static LoadBeanManager getLoadBeanManager(){
		return loadBeanManager;
	}
	
	public void loadBeans(String xmlPath){
		SAXBuilder sax = new SAXBuilder();
		// 禁止解析外部实体
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document document = sax.build(Util.fileExist(xmlPath));
			Element root = document.getRootElement();
			List<Element> beanList = root.getChildren("bean");
			for(Element bean:beanList){
				String location = bean.getAttributeValue("location");
				System.out.println("加载bean: "+location);
				loadBeanConfig(location);
			}
		} catch (Exception e) {
			logger.error("loadBeans错误！ ",e);
			// A failure in any listed file is rethrown here too, so loading stops at the first bad
			// file.
			throw new BrickException("loadBeans错误！ ",e);
		}
	}
	
	public void destory(){
		// Keys are copied first so removal doesn't change the key set being iterated.
		List<String> keys = new ArrayList();
		for (String key : mapping.keySet()) {
			keys.add(key);
		}
		for (String key : keys) {
			mapping.remove(key);
		}
	}
	
	protected void loadBeanConfig(String xmlPath){
		SAXBuilder sax = new SAXBuilder();
		// 禁止解析外部实体
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			Document document = sax.build(Util.fileExist(xmlPath));
			parseBeanXML(document);
			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(xmlPath+" 文件解析错误",e);
			throw new BrickException(xmlPath+" 文件解析错误!"+e.getMessage());
		}
	}
	
	protected void parseBeanXML(Document document){
		Element root = document.getRootElement();
		List<Element> classlist = root.getChildren("class");
		for(Element element:classlist){
			String className = element.getAttributeValue("name");
			String tableName = element.getAttributeValue("table");
			Element idElement = element.getChild("id");
			Element compositeElement = element.getChild("composite-id");
			List<Element> propertyElementList = element.getChildren("property");
			if(Util.checkNull(className)){
				throw new BrickException("className is null");
			}
			// The registry persists across files, so a class name may be defined in only one
			// mapping file.
			MappingBean mbean = mapping.get(className);
			if(Util.checkNotNull(mbean)){
				showMsg(className, "class mapping exist!");
			}
			MappingBean mappingBean = new MappingBean();
			mappingBean.setClassName(className);
			mappingBean.setTableName(tableName);
			if(idElement != null){
				String uid = idElement.getAttributeValue("name");
				String type = idElement.getAttributeValue("type");
				String column = idElement.getAttributeValue("column");
				Element generatorElement = idElement.getChild("generator");
				// A nested column element's name overrides the id's column attribute.
				Element idColumn = idElement.getChild("column");
				String generator = null;
				if(Util.checkNotNull(idColumn)){
					column = idColumn.getAttributeValue("name");
				}
				if(Util.checkNull(uid))
					showMsg(className, "id is null");
				if(Util.checkNull(type))
					showMsg(className, "id`s type is null");
				if(Util.checkNull(column))
					showMsg(className, "id`s column is null");
				if(Util.checkNotNull(generatorElement)){
					generator = generatorElement.getAttributeValue("class");
					if(Util.checkNull(generator))
						showMsg(className, "id`s generator is null");
				}
				DataConfigBean idDataConfig = new DataConfigBean();
				// Only generator "native" or "1" marks the key auto-increment; any other value, or
				// no generator, leaves it off.
				if("native".equals(generator) || "1".equals(generator)){
					idDataConfig.setAutoInCrement(true);
				}
				idDataConfig.setPrimary(true);
				idDataConfig.setName(uid);
				idDataConfig.setType(type);
				idDataConfig.setColumn(column);
				
				// Registered under both the property name and the column so either can be looked
				// up.
				mappingBean.getDataConfig().put(uid, idDataConfig);
				mappingBean.getDbConfig().put(column, idDataConfig);
			}else if(compositeElement != null){
				List<Element> keyPropEleList = compositeElement.getChildren("key-property");
				// Composite-key properties are built like ordinary ones and then flagged primary
				// by name; a class with neither id nor composite-id gets no primary entry.
				assembly(className, mappingBean, keyPropEleList);
				for(Element keyPropElement:keyPropEleList){
					mappingBean.getDataConfig().get(keyPropElement.getAttributeValue("name")).setPrimary(true);
				}
			}
			// Ordinary properties come after the keys, so one that repeats a key's name or column
			// is rejected.
			assembly(className, mappingBean, propertyElementList);
			mapping.put(className,mappingBean);
		}
	}

	/**
	 * Takes the column from the attribute, or else from a nested column element, which also
	 * supplies the length; a length attribute on the property is read only when the column
	 * attribute is present. A non-numeric length, a missing name, type or column, or a repeated
	 * name or column throws.
	 */
	private void assembly(String className, MappingBean mappingBean,
			List<Element> propertyElementList) {
		for(Element propertyElement:propertyElementList){
			DataConfigBean dataConfig = new DataConfigBean();
			String propertyName = propertyElement.getAttributeValue("name");
			String propertyType = propertyElement.getAttributeValue("type");
			String columnName = propertyElement.getAttributeValue("column");
			String grade = propertyElement.getAttributeValue("grade");
			String fieldType = propertyElement.getAttributeValue("fieldtype");
			String lengthName = null;
			if(Util.checkNull(columnName)){
				Element columnElement = propertyElement.getChild("column");
				if(columnElement!=null){
					columnName = columnElement.getAttributeValue("name");
					lengthName = columnElement.getAttributeValue("length");
				}
			}else{
				lengthName = propertyElement.getAttributeValue("length");
			}
			if(Util.checkNull(propertyName)){
				showMsg(className, "propertyName is null");
			}
			String location = className+"> "+propertyName;
			DataConfigBean existDataConfig = mappingBean.getDataConfig().get(propertyName);
			if(Util.checkNotNull(existDataConfig)){
				showMsg(location, "property name exist!");
			}
			if(Util.checkNull(propertyType)){
				showMsg(location, "propertyType is null");
			}
			if(Util.checkNull(columnName)){
				showMsg(location, "propertyColumnName is null");
			}
			DataConfigBean existDbConfig = mappingBean.getDbConfig().get(columnName);
			if(Util.checkNotNull(existDbConfig)){
				showMsg(location, "property column exist!");
			}
			if(Util.checkNotNull(lengthName)){
				if(!Util.checkNum(lengthName)){
					showMsg(location, "propertyLength not is number");
				}else{
					dataConfig.setLength(Integer.parseInt(lengthName));
				}
			}
			dataConfig.setName(propertyName);
			dataConfig.setType(propertyType);
			dataConfig.setColumn(columnName);
			dataConfig.setGrade(grade);
			// The flag is set only when fieldtype is present: "field" gives true and any other
			// value false.
			if(Util.checkNotNull(fieldType))
				dataConfig.setField("field".equals(fieldType));
			mappingBean.getDataConfig().put(propertyName, dataConfig);
			mappingBean.getDbConfig().put(columnName, dataConfig);
		}
	}
	
	/**
	 * Always throws, so its return type never yields a value.
	 */
	protected String showMsg(String packageName,String msg){
		throw new BrickException("Error: "+packageName+"> "+msg);
	}
	
	/**
	 * Returns null for a class name that was never registered.
	 */
	public MappingBean get(String className){
		return this.mapping.get(className);
	}
}
