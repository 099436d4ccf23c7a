/*
 * Reads configuration attributes from an XML file by building an XPath string(...) expression and
 * evaluating it against the file. Blank results become null and others are trimmed. The file is
 * parsed again on each read.
 */
package com.gs.framework;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.InputSource;

public class SimpleXmlConfigurator extends Configurator {
	private String file;
	private String root;

	public SimpleXmlConfigurator(String file) {
		this.file = file;
		this.root = "string(/configuration/";
	}

	public SimpleXmlConfigurator(String file, String root) {
		this.file = file;
		this.root = new StringBuilder("string(/").append(root).append("/")
				.toString();
	}

	private String op(String exp) throws ConfiguratorException {
		try {
			XPath path = XPathFactory.newInstance().newXPath();
			String value = (String) path.evaluate(exp, new InputSource(file),
					XPathConstants.STRING);
			if (StringUtils.isBlank(value))
				return null;

			return value.trim();
		} catch (XPathException e) {
			throw new ConfiguratorException(e);
		}
	}

	@Override
	protected String read(String category, String name, String property)
			throws ConfiguratorException {
		// The category is pluralised for named entries, e.g. read("server","main","url") builds
		// string(/configuration/servers/server[@name="main"]/@url); with a null name it builds
		// string(/configuration/server/@url).
		String path = new StringBuilder(root).append(category).toString();
		if (name != null)
			path = new StringBuilder(path).append("s/").append(category)
					.append(String.format("[@name=\"%s\"]/", name)).toString();
		else
			path = new StringBuilder(path).append("/").toString();

		path = new StringBuilder(path).append("@").append(property).append(")")
				.toString();
		return op(path);
	}
}
