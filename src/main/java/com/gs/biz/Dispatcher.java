/*
 * In-process module that maps an argument's command name to a configured command class, creates
 * that class by reflection and runs it with no channel. Failures in lookup, creation or the
 * command itself are returned as a BizResult wrapping the exception rather than thrown.
 */
package com.gs.biz;

import com.gs.framework.CommandException;
import com.gs.framework.ConfiguratorException;
import com.gs.framework.Creator;
import com.gs.framework.CreatorException;
import com.gs.framework.ModuleException;

public class Dispatcher extends BizAbstractModule {
	
	@Override
	public BizResult submit(BizArgument argument) throws ModuleException {
		try {
			String key = argument.getCommand();
			// A missing command entry throws ConfiguratorException, so the assert below never sees
			// null.
			String className = BizUtility.getProperty(BizUtility.COMMAND, key, BizUtility.COMMAND);
			assert(className != null);
		    
		    BizCommand command = (BizCommand) Creator.create(className);
		    command.construct(argument, null);
		    return command.run();
		} catch (ConfiguratorException e) {
			return BizResult.create(e);
		} catch (CommandException e) {
			return BizResult.create(e);
		} catch (CreatorException e) {
			return BizResult.create(e);
		}
	}
}
