/*
 * Base for configured business modules. It keeps the module name given at construction and reads
 * that module's settings from the module section of the configuration. Missing values and failed
 * number parsing become ModuleConstructException. A static submit forwards an argument to another
 * module looked up by name.
 */
package com.gs.biz;

import com.gs.framework.ConfiguratorException;
import com.gs.framework.ModuleConstructException;
import com.gs.framework.ModuleException;
import com.gs.framework.NoSuchModuleException;

public abstract class BizAbstractModule implements BizModule {
	
	protected String name;
	
	public void construct(String name) throws ModuleConstructException {
		this.name = name;
	}
	
	public void deconstruct() {
	}

	public String name() {
		return name;
	}
	
	public static BizResult submit(String module, BizArgument argument) throws ModuleException {
		try {
			return BizUtility.getModule(module).submit(argument);
		} catch (NoSuchModuleException e) {
			// Callers only have to handle ModuleException, including when no module has that name.
			throw new ModuleException(e);
		}
	}
	
	public int getProperty(String property) throws ModuleConstructException {
		try {
			String value = BizUtility.getProperty(
					BizUtility.MODULE, this.name, property);
			// Parses a decimal int, so a value such as "10s" ends in ModuleConstructException, the
			// same as a missing property.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw new ModuleConstructException(e);
		} catch (ConfiguratorException e) {
			throw new ModuleConstructException(e);
		}
	}
	
	public String getStringProperty(String property) throws ModuleConstructException {
		try {
			String value = BizUtility.getProperty(
					BizUtility.MODULE, this.name, property);
			return value;
		} catch (ConfiguratorException e) {
			throw new ModuleConstructException(e);
		}
	}
}
