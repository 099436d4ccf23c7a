/*
 * Line sink for LoggerOutput; writeln may throw IOException on failure.
 */
package com.gs.util.logger;

import java.io.IOException;

public interface Output {
	public void writeln(String t) throws IOException;
}
