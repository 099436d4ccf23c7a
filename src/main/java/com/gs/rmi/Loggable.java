/*
 * Holds one shared Logger for this class and exposes it statically to any caller.
 */
package com.gs.rmi;

import java.util.logging.Logger;

public abstract class Loggable
{
    private static Logger logger = Logger.getLogger(Loggable.class.getCanonicalName());

    public static Logger getLogger()
    {
        return logger;
    }
}
