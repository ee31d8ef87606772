/*
 * Builds a registry of method definitions from XML. loadModules reads a module list file, parses
 * each module file it points to, and stores one MethodBean per method or agent tag in the config
 * map under the key package.name. The one shared instance keeps that map across calls, so entries
 * from earlier modules stay visible to later ones, and a key repeated in any module stops loading.
 * Callers look entries up with get using the same key, and destory empties the map. Each failed
 * check throws BrickException through showMsg.
 */
package com.prisarex.manager;

import com.prisarex.data.DataMap;
import com.prisarex.data.DataTypes;
import com.prisarex.data.MethodBean;
import com.prisarex.data.ParamBean;
import com.prisarex.data.ParamSourceTypes;
import com.prisarex.exception.BrickException;
import com.prisarex.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class LoadModuleManager {
	static Logger logger = Logger.getLogger(LoadModuleManager.class.getName());
	/**
	 * 配置
	 */
	private Map<String, MethodBean> config = new DataMap<String, MethodBean>();
	/**
	 * Created eagerly when the class loads. The private constructor leaves getLoadManager as the
	 * only way to reach it, so all callers share one config map.
	 */
	private static LoadModuleManager loadManager = new LoadModuleManager();

	private LoadModuleManager() {
	}

	public static LoadModuleManager getLoadManager() {
		return loadManager;
	}

	/**
	 * 根据模块配置文件,处理模块加载 模块文件格式:
	 * <module location="..." />
	 */
	public void loadModules(String xmlPath) {
		SAXBuilder sax = new SAXBuilder();
		// 禁止解析外部实体
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// Modules load in document order. The first file that fails ends the loop, and entries
			// from files loaded before it stay in config.
			Document document = sax.build(Util.fileExist(xmlPath));
			Element root = document.getRootElement();
			List<Element> moduleList = root.getChildren("module");
			for (Element module : moduleList) {
				String location = module.getAttributeValue("location");
				System.out.println("加载module: " + location);
				loadConfigXML(location);
			}
		} catch (Exception e) {
			logger.error("loadModules错误！ ", e);
			e.printStackTrace();
			// Every failure, including parse errors and BrickException from validation, is
			// rethrown as a new BrickException that carries only the message. The original
			// exception type is lost to callers, and its stack trace appears only in the log and
			// on standard error.
			throw new BrickException(e.getMessage());
		}
	}

	/**
	 * Keys are copied into a separate list first so that remove is never called while config's key
	 * set is being iterated.
	 */
	public void destory() {
		List<String> keys = new ArrayList<String>();
		for (String configKey : config.keySet()) {
			keys.add(configKey);
		}
		for (String key : keys) {
			config.remove(key);
		}

	}

	/**
	 * Loads one module file into config. Unlike loadModules, it lets JDOMException and IOException
	 * propagate to the caller.
	 */
	protected void loadConfigXML(String xmlPath) throws JDOMException,
			IOException {
		SAXBuilder sax = new SAXBuilder();
		// 禁止解析外部实体
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document document = sax.build(Util.fileExist(xmlPath));
		parseConfigXML(document);

	}

	/**
	 * 解析配置文件
	 * Within each package all method tags are registered before any agent tag. An agent can
	 * therefore point to a method of the same package wherever it appears in that package.
	 * @param document
	 */
	@SuppressWarnings("unchecked")
	protected void parseConfigXML(Document document) {

		// Only package elements directly under the root are read. A package whose name fails
		// checkNotNull aborts the rest of the file, while packages before it stay registered.
		Element root = document.getRootElement();
		List<Element> packagelist = root.getChildren("package");
		for (Element element : packagelist) {
			String packageName = element.getAttributeValue("name");
			if (!Util.checkNotNull(packageName)) {
				throw new BrickException("packageName为空");
			}
			// 获取用户所有的方法
			List<Element> elementlist = element
					.getChildren("method");
			// Each getMethodTag call puts its bean into config at once, so a later method with the
			// same name in the same package throws.
			for (int i = 0; i < elementlist.size(); i++) {
				Element method = elementlist.get(i);
				getMethodTag(packageName, method);
			}
			// 获取代理
			List<Element> agentlist = element
					.getChildren("agent");
			for (Element agentElement : agentlist) {
				getAgentTag(packageName, agentElement);
			}
		}
	}

	/**
	 * 获取方法
	 * 
	 * @param packageName
	 * @param method
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private MethodBean getMethodTag(String packageName, Element method) {
		String name = method.getAttributeValue("name");
		String realclass = method.getAttributeValue("realclass");
		String methodname = method.getAttributeValue("methodname");
		String dbName = method.getAttributeValue("dbName");
		String trans = method.getAttributeValue("trans");
		String limit = method.getAttributeValue("limit");
		String source = method.getAttributeValue("source");
		String dest = method.getAttributeValue("dest");
		String error = method.getAttributeValue("error");
		String errmsg = method.getAttributeValue("errmsg");
		String springBean = method.getAttributeValue("springBean");
		String remark = method.getAttributeValue("remark");

		// showMsg always throws, so each of these checks ends parsing at the first missing
		// attribute instead of collecting errors.
		if (Util.checkNull(name))
			showMsg(packageName, "方法名为空");
		// For example, package order and name query give the key order.query. The same key from an
		// earlier package or module file counts as a duplicate.
		String uid = getUid(packageName, name);
		MethodBean existMethodBean = config.get(uid);
		if (Util.checkNotNull(existMethodBean)) {
			showMsg(uid, "方法已经存在");
		}
		MethodBean methodBean = new MethodBean();
		methodBean.setName(name);
		methodBean.setPackageName(packageName);

		if (Util.checkNull(realclass))
			showMsg(uid, "方法类为空");

		if (Util.checkNull(methodname))
			showMsg(uid, "方法具体实现为空");

		methodBean.setRealclass(realclass);
		methodBean.setMethodName(methodname);
		methodBean.setSource(source);
		methodBean.setDest(dest);
		methodBean.setError(error);
		methodBean.setSpringBean(springBean);
		methodBean.setDBName(dbName);
		// Only the exact string 1 turns transactions on. A missing value becomes 0, and values
		// such as true or yes also end up false.
		if (Util.checkNull(trans))
			trans = "0";

		methodBean.setTrans("1".equals(trans));
		methodBean.setLimit(limit);
		methodBean.setErrMsg(errmsg);
		methodBean.setRemark(remark);

		// Fresh lists are assigned before filling, so the add calls below work even when a section
		// is absent. A method with no inparams element keeps empty lists.
		methodBean.setInParams(new ArrayList<ParamBean>());
		methodBean.setOutParams(new ArrayList<ParamBean>());
		methodBean.setLogParams(new ArrayList<ParamBean>());
		Element inParamsElement = method.getChild("inparams");
		Element outParamsElement = method.getChild("outparams");
		Element logElement = method.getChild("log");

		if (Util.checkNotNull(inParamsElement)) {
			List<Element> inparams = inParamsElement
					.getChildren("inparam");
			for (Element param : inparams) {
				ParamBean paramBean = new ParamBean();
				String paramName = param.getAttributeValue("name");
				String paramCheck = param.getAttributeValue("check");
				String paramDefault = param.getAttributeValue("default");
				String paramClassName = param.getAttributeValue("classname");
				String paramReal = param.getAttributeValue("real");
				String paramType = param.getAttributeValue("type");
				String paramSource = param.getAttributeValue("source");
				String paramRemark = param.getAttributeValue("remark");
				String paramErrMsg = param.getAttributeValue("errmsg");
				// Only one level of nesting is read. Inparam children of an inparam become
				// sub-params, but their own children are ignored.
				List<Element> childParams = param
						.getChildren("inparam");

				if (Util.checkNull(paramName)) {
					showMsg(uid, "参数名称为空");
				}

				if (Util.checkNull(paramType)) {
					showMsg(uid, "参数类型为空");
				}
				paramBean.setName(paramName);
				// check is parsed only when present. A non-numeric value such as abc throws
				// NumberFormatException, which loadModules wraps in BrickException.
				if (Util.checkNotNull(paramCheck)) {
					paramBean.setCheck(Integer.parseInt(paramCheck));
				}

				// real falls back to the parameter name, so an inparam named id without a real
				// attribute gets real id.
				paramBean.setReal(Util.checkNulltoDefault(paramReal, paramName));
				paramBean.setType(DataTypes.toDataType(paramType));

				paramBean.setDefaultValue(paramDefault);

				paramBean.setSource(ParamSourceTypes
						.toInSourceType(paramSource));

				paramBean.setClassName(paramClassName);
				paramBean.setRemark(paramRemark);
				paramBean.setErrMsg(paramErrMsg);
				// setSubParams is called only when children exist, so a parameter without them
				// keeps whatever ParamBean holds by default.
				if (childParams.size() > 0) {
					List<ParamBean> childParamBeans = new ArrayList<ParamBean>();
					for (Element childParam : childParams) {
						ParamBean childParamBean = new ParamBean();
						String childParamName = childParam
								.getAttributeValue("name");
						String childParamCheck = childParam
								.getAttributeValue("check");
						String childParamDefault = childParam
								.getAttributeValue("default");
						String childParamClassName = childParam
								.getAttributeValue("classname");
						String childParamReal = childParam
								.getAttributeValue("real");
						String childParamType = childParam
								.getAttributeValue("type");
						String childParamSource = childParam
								.getAttributeValue("source");
						String childParamRemark = childParam
								.getAttributeValue("remark");
						String childParamErrMsg = childParam
								.getAttributeValue("errmsg");

						if (Util.checkNull(childParamName)) {
							showMsg(uid,
									"参数子参数名称为空" + paramBean.getName());
						}

						if (Util.checkNull(childParamType)) {
							showMsg(uid, "参数子参数类型为空" + paramBean.getName()
									+ "." + childParamName);
						}
						childParamBean.setName(childParamName);
						if (Util.checkNotNull(childParamCheck)) {
							childParamBean.setCheck(Integer
									.parseInt(childParamCheck));
						}

						childParamBean.setReal(Util.checkNulltoDefault(
								childParamReal, childParamName));
						childParamBean
								.setType(DataTypes.toDataType(childParamType));

						childParamBean.setDefaultValue(childParamDefault);

						childParamBean
								.setSource(ParamSourceTypes
										.toInSourceType(childParamSource));

						childParamBean.setClassName(childParamClassName);
						childParamBean.setRemark(childParamRemark);
						childParamBean.setErrMsg(childParamErrMsg);

						childParamBeans.add(childParamBean);
					}
					paramBean.setSubParams(childParamBeans);
				}
				methodBean.getInParams().add(paramBean);
			}
		}

		if (Util.checkNotNull(outParamsElement)) {
			List<Element> outparams = outParamsElement
					.getChildren("outparam");
			for (Element param : outparams) {
				ParamBean paramBean = new ParamBean();
				String paramName = param.getAttributeValue("name");
				// Output parameters carry only name, real, type and source. Their source goes
				// through toOutSourceType instead of toInSourceType.
				String paramReal = param.getAttributeValue("real");
				String paramType = param.getAttributeValue("type");
				String paramSource = param.getAttributeValue("source");

				if (Util.checkNull(paramName)) {
					showMsg(uid, "输出参数名称为空");
				}

				if (Util.checkNull(paramType)) {
					showMsg(uid, "输出参数类型为空");
				}

				paramBean.setName(paramName);

				paramBean.setReal(Util.checkNulltoDefault(paramReal, paramName));
				paramBean.setType(DataTypes.toDataType(paramType));

				paramBean.setSource(ParamSourceTypes
						.toOutSourceType(paramSource));

				methodBean.getOutParams().add(paramBean);
			}
		}

		// Log parameters are read like inparams, but without the name and type checks and without
		// nested sub-params.
		if (Util.checkNotNull(logElement)) {
			List<Element> inparams = logElement
					.getChildren("inparam");
			for (Element param : inparams) {
				ParamBean paramBean = new ParamBean();
				String paramName = param.getAttributeValue("name");
				String paramCheck = param.getAttributeValue("check");
				String paramDefault = param.getAttributeValue("default");
				String paramClassName = param.getAttributeValue("classname");
				String paramReal = param.getAttributeValue("real");
				String paramType = param.getAttributeValue("type");
				String paramSource = param.getAttributeValue("source");
				String paramRemark = param.getAttributeValue("remark");
				String paramErrMsg = param.getAttributeValue("errmsg");
				paramBean.setName(paramName);
				if (Util.checkNotNull(paramCheck)) {
					paramBean.setCheck(Integer.parseInt(paramCheck));
				}

				paramBean.setReal(Util.checkNulltoDefault(paramReal, paramName));
				paramBean.setType(DataTypes.toDataType(paramType));

				paramBean.setDefaultValue(paramDefault);

				paramBean.setSource(ParamSourceTypes
						.toInSourceType(paramSource));

				paramBean.setClassName(paramClassName);
				paramBean.setRemark(paramRemark);
				paramBean.setErrMsg(paramErrMsg);
				methodBean.getLogParams().add(paramBean);
			}
		}

		// The bean is stored only after every parameter section has parsed, so a failure inside
		// the method leaves no partial entry under uid.
		config.put(uid, methodBean);
		return methodBean;
	}

	private MethodBean getAgentTag(String packageName, Element agentElement) {
		String agentName = agentElement.getAttributeValue("name");
		String method = agentElement.getAttributeValue("method");
		String dbName = agentElement.getAttributeValue("dbName");
		String limit = agentElement.getAttributeValue("limit");
		String source = agentElement.getAttributeValue("source");
		String dest = agentElement.getAttributeValue("dest");
		String error = agentElement.getAttributeValue("error");
		String errmsg = agentElement.getAttributeValue("errmsg");
		String remark = agentElement.getAttributeValue("remark");

		if (Util.checkNull(agentName))
			showMsg(packageName, "代理名称为空");

		String uid = getUid(packageName, agentName);

		MethodBean existMethodBean = config.get(uid);
		if (Util.checkNotNull(existMethodBean)) {
			showMsg(uid, "方法已经存在");
		}
		MethodBean agentBean = new MethodBean();
		agentBean.setName(agentName);

		if (Util.checkNull(method))
			showMsg(uid, "代理方法名称为空");

		// The method attribute is used as the full config key and is not combined with
		// packageName, so it must be written as package.name, for example order.query. The target
		// must already be registered, either by this package's method tags or by an earlier
		// package or module.
		MethodBean parentBean = config.get(method);

		// showMsg throws here, so the parent dereferences below never see null.
		if (Util.checkNull(parentBean))
			showMsg(packageName, "代理方法找不到");

		agentBean.setRealclass(parentBean.getRealclass());
		agentBean.setMethodName(parentBean.getMethodName());
		agentBean.setSpringBean(parentBean.getSpringBean());

		// source, dest, error, limit, errmsg and remark come only from the agent tag. A missing
		// attribute stays null instead of inheriting the parent's value.
		agentBean.setSource(source);
		agentBean.setDest(dest);
		agentBean.setError(error);

		// dbName falls back to the parent's value. trans, realclass, methodName and springBean
		// always come from the parent.
		agentBean.setDBName(Util.checkNulltoDefault(dbName,
				parentBean.getDBName()));

		agentBean.setTrans(parentBean.getTrans());

		agentBean.setLimit(limit);
		agentBean.setErrMsg(errmsg);
		agentBean.setRemark(remark);

		// The agent takes the parent's in and out parameter lists. It gets no log parameters here,
		// and no package name is set on it.
		agentBean.setInParams(parentBean.getInParams());
		agentBean.setOutParams(parentBean.getOutParams());

		config.put(uid, agentBean);
		return agentBean;
	}

	/**
	 * Declared to return String but always throws, so each call site acts as a check that ends
	 * parsing.
	 */
	protected String showMsg(String packageName, String msg) {
		throw new BrickException("错误: " + packageName + "> " + msg);
	}

	protected String getUid(String packageName, String method) {
		return packageName + "." + method;
	}

	/**
	 * Expects the full package.name key that getUid builds.
	 */
	public MethodBean get(String method) {
		return config.get(method);
	}
}
