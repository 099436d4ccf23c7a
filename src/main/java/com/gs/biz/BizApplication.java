/*
 * Application driven by a SimpleXmlConfigurator read from the given file. It supplies module
 * names, types, classes and pool sizes from the application and module sections. The constructor
 * registers the instance with BizUtility, so BizUtility's static lookups work once it exists.
 */
package com.gs.biz;

import com.gs.framework.Application;
import com.gs.framework.ConfiguratorException;
import com.gs.framework.SimpleXmlConfigurator;

public class BizApplication extends
		Application<BizResult, BizModule> {
	
	public BizApplication(String file) {
		super(new SimpleXmlConfigurator(file));
		
		BizUtility.initialize(this);
	}
	
	private String getProperty(String category, String name, String property) {
		try {
			return BizUtility.getProperty(category, name, property);
		} catch (ConfiguratorException e) {
			// Missing settings at this level are unchecked, because the overridden hooks declare
			// no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected String[] getModules() {
		String names = getProperty("application", null, "modules");
		// The list is comma-separated with optional spaces; for example " a, b " splits into " a"
		// and " b " and trims to [a, b].
		String[] result = names.split(",");
		for (int i = 0; i < result.length; ++i) {
			result[i] = result[i].trim();
		}
		return result;
	}

	@Override
	protected String getModuleType(String name) {
		return getProperty(BizUtility.MODULE, name, "type");
	}

	@Override
	protected String getModuleClass(String name) {
		// The class name is stored under the key named by MODULE, inside that module's own
		// section.
		return getProperty(BizUtility.MODULE, name, BizUtility.MODULE);
	}

	@Override
	protected int getExecutorPool() {
		String value = getProperty("application", null, "executor");
		// A non-numeric pool size throws NumberFormatException here.
		return Integer.parseInt(value);
	}

	@Override
	protected int getSchedulerPool() {
		String value = getProperty("application", null, "scheduler");
		return Integer.parseInt(value);
	}
}
