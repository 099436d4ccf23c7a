/*
 * Static access point to the single BizApplication and its configurator. Only initialize sets
 * them, and every other method depends on them, so nothing here works before a BizApplication is
 * constructed. The class provides module lookup, insertion, removal and submission by name,
 * waiting and waking through the application's scheduler, configuration lookups that must succeed,
 * RMI channel and server factories, and new cookies.
 */
package com.gs.biz;

import com.gs.framework.AsyncCommand;
import com.gs.framework.Condition;
import com.gs.framework.Configurator;
import com.gs.framework.ConfiguratorException;
import com.gs.framework.ModuleException;
import com.gs.framework.NoSuchModuleException;
import com.gs.framework.Scheduler;
import com.gs.rmi.RMIFactory;
import com.gs.rpc.ChannelFactory;
import com.gs.rpc.ServerFactory;

import java.io.IOException;

/**
 * RPC Utility wraps BizApplication with extra infrastructure to export as
 * Remote service.
 */
public class BizUtility {

	/**
	 * Both fields are set only by initialize, and a later call replaces them.
	 */
	public static Configurator				context;
	public static BizApplication			application;
		
	/* Define standard section */
	public static final String MODULE = "module";
	/**
	 * Section and key names for configuration lookups. COMMAND is both the section and the key
	 * that holds a command's class name.
	 */
	public static final String COMMAND = "command";
	public static final String CONDITION = "condition";	
	public static final String ROUTE = "route";
	public static final String FORMAT = "format";
	public static final String PROPERTIES = "properties";
	/**
	 * Server and channel modules read the same url key, each under its own module name.
	 */
	public static final String SERVER_URL = "url";
	public static final String CHANNEL_URL = "url";
	
	public static void initialize(BizApplication application) {
		BizUtility.application = application;
		BizUtility.context = application.getConfigurator();
	}

	public static BizModule getModule(String name) throws NoSuchModuleException {
		return application.get(name);
	}
	
	public static void insertModule(String name, BizModule module) {
		application.insert(name, module);
	}
	
	public static void removeModule(String name, BizModule module) {
		application.remove(name, module);
	}
	
	public static BizResult submit(String module, BizArgument argument) throws NoSuchModuleException, ModuleException {
		return getModule(module).submit(argument);
	}

	/* Scheduling facility */
	public static void waken(Condition con) {
		application.getScheduler().waken(con);
	}
	
	public static void wait(AsyncCommand<BizResult> who, Condition con, long delay) {
		application.getScheduler().wait(who, con, delay);
	}
	
	public static String getProperty(String category, String name, String property) throws ConfiguratorException {
		// A null value becomes a ConfiguratorException naming the category, name and property, so
		// this method never returns null.
		String value = context.getProperty(category, name, property);
		if (value != null) {
			return value;
		} else {
			throw new ConfiguratorException(
					String.format("Missing property:{%s::%s::%s}", category, name, property));
		}
	}

	public static ChannelFactory getChannelFactory() {
		try {
		    // Each call asks RMIFactory again using the name gs.rpc.properties; an IOException is
		    // rethrown unchecked.
		    return RMIFactory.getChannelFactory("gs.rpc.properties");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static ServerFactory getServerFactory() {
		try {
			// Same configuration name and error handling as the channel factory.
			return RMIFactory.getServerFactory("gs.rpc.properties");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static Scheduler<BizResult> getScheduler() {
		return application.getScheduler();
	}
	
	public static BizApplication getApplication() {
		return application;
	}
	
	public static Cookie newCookie(String name) {
		// Each new cookie gets the next number from Cookie's shared counter, so two cookies with
		// the same name still differ.
		return Cookie.newInstance(name);
	}
	
}
