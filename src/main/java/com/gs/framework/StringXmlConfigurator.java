/*
 * Performs the same XPath attribute lookup as the file-based reader, but against an in-memory XML
 * string that is parsed on every read with DOCTYPE declarations refused. The default root element
 * is argument. parseProperties separately flattens the root's child elements into Properties using
 * their name and value attributes.
 */
package com.gs.framework;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StringXmlConfigurator extends Configurator {
	private String xmlString;
	private String root;

	public StringXmlConfigurator(String xmlString) {
		this.xmlString = xmlString;
		// No trailing slash here; read appends the separators itself.
		this.root = "string(/argument";
	}

	public StringXmlConfigurator(String xmlString, String root) {
		this.xmlString = xmlString;
		this.root = new StringBuilder("string(/").append(root).toString();
	}

	private String op(String exp) throws ConfiguratorException {

		try {
			XPath path = XPathFactory.newInstance().newXPath();
			// 与parseProperties一样禁止DOCTYPE，防止XXE
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(new InputSource(
					new ByteArrayInputStream(xmlString.getBytes())));
			String value = (String) path.evaluate(exp, document,
					XPathConstants.STRING);
			if (StringUtils.isBlank(value))
				return null;

			return value.trim();
		} catch (Exception e) {
			throw new ConfiguratorException(e);
		}
	}

	@Override
	protected String read(String category, String name, String property)
			throws ConfiguratorException {
		// Unlike the file reader, the category is not pluralised and may be null, e.g.
		// getPropertiesValue("sql") builds string(/argument/properties[@name="sql"]/@value) and
		// getCommandName builds string(/argument/@name).
		String path = root;
		if (category != null) {
			path = new StringBuilder(root).append("/").append(category)
					.toString();
		}

		if (name != null)
			path = new StringBuilder(path).append(
					String.format("[@name=\"%s\"]/", name)).toString();
		else
			path = new StringBuilder(path).append("/").toString();

		path = new StringBuilder(path).append("@").append(property).append(")")
				.toString();

		return op(path);
	}

	public String getPropertiesValue(String name) throws ConfiguratorException {
		return read("properties", name, "value");
	}

	public String getCommandName() throws ConfiguratorException {
		return read(null, null, "name");
	}

	/**
	 * Every element child of the root must carry name and value attributes; a missing one, like
	 * any parse failure, ends as IllegalArgumentException. For duplicate names the later element
	 * wins. The root's own attributes are not included.
	 */
	public static Properties parseProperties(String parameter) {
		Properties result = new Properties();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止DOCTYPE和外部实体，防止XXE
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			StringReader sd = new StringReader(parameter);
			InputSource is = new InputSource(sd);
			Document document = builder.parse(is);
			Element root = document.getDocumentElement();

			NodeList ndblist = root.getChildNodes();

			for (int i = 0; i < ndblist.getLength(); i++) {
				Node node = ndblist.item(i);
				// 跳过空白文本等非元素节点
				if (node.getNodeType() != Node.ELEMENT_NODE)
					continue;

				String k = node.getAttributes().getNamedItem("name")
						.getNodeValue();

				String v = node.getAttributes().getNamedItem("value")
						.getNodeValue();
				result.put(k, v);
			}

			return result;
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Parses a sample condition document whose two properties children would give the entries type
	 * and sql.
	 */
	public static void main(String argvs[]) throws Exception {
		String xml = "<argument name=\"STATEMENT\"><properties\tname=\"type\" value=\"type221\"/><properties\tname=\"sql\" value=\"sql2133\"/></argument>";
		xml = "<condition name=\"LOGIN\"><properties\tname=\"type\" value=\"type221\"/><properties\tname=\"sql\" value=\"sql2133\"/></condition>";
		parseProperties(xml);
	}
}
