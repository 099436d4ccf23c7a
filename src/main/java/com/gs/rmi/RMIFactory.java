/*
 * Supplies process-wide singleton client and server factories, each configured from a properties
 * file that SchemeImpl loads and checks. The two getters are synchronized on the class. Only the
 * first successful call of each getter reads pathName, and later calls return the stored factory
 * whatever path they pass.
 */
package com.gs.rmi;

import com.gs.rpc.ChannelFactory;
import com.gs.rpc.ServerFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class RMIFactory
{
    private static class SchemeImpl implements Scheme
    {
        private Properties properties;
        
        public SchemeImpl(final String pathName) throws IOException
        {
            this.properties = new Properties();
            try (InputStream in = new BufferedInputStream(new FileInputStream(pathName)))
            {
                this.properties.load(in);
            }
            // All seven keys must be present and must parse to an int of at least 1, or
            // construction fails with InvalidPropertiesFormatException.
            this.verify(Glossary.HANDLER_CACHE_INITIAL_SIZE);
            this.verify(Glossary.HANDLER_CACHE_INCREASE_STEP);
            this.verify(Glossary.HANDLER_COOKIE_RESERVED_TIME);
            this.verify(Glossary.CLIENT_HANDLER_THREAD_COUNT);
            this.verify(Glossary.CHANNEL_TICKER_PERIODS);
            this.verify(Glossary.CHANNEL_TICKER_INITIAL_DELAY);
            this.verify(Glossary.LOCAL_CHANNEL_RESERVED_AFTER_FREE);
        }
        
        @Override
        public int getProperty(final String name)
        {
            // There is no check here, so an absent key outside the verified set throws
            // NumberFormatException from parseInt(null).
            return Integer.parseInt(this.properties.getProperty(name));
        }
        
        private void verify(final String name) throws IOException
        {
            try
            {
                final String value = (String)this.properties.get(name);
                if (value == null || value.trim().length() == 0)
                {
                    throw new InvalidPropertiesFormatException(String.format("Property[%s]: missing", name));
                }
                if (Integer.parseInt(value) < 1)
                {
                    throw new InvalidPropertiesFormatException(String.format("Property[%s]: illegal value", name));
                }
            }
            catch (Exception cause)
            {
                // The exceptions thrown above are also caught and rewrapped here. A value of "0"
                // reports "Property[name]: java.util.InvalidPropertiesFormatException:
                // Property[name]: illegal value", and a value of "abc" reports the
                // NumberFormatException.
                throw new InvalidPropertiesFormatException(String.format("Property[%s]: %s", name, cause.toString()));
            }
        }
    }
    
    private static ChannelFactory client;
    private static ServerFactory server;
    
    public static synchronized ChannelFactory getChannelFactory(final String pathName) throws IOException
    {
        if (RMIFactory.client == null)
        {
            // The Scheme is built first, so a missing file or a bad property leaves client null,
            // and a later call tries again.
            RMIFactory.client = new LocalChannelFactory(new SchemeImpl(pathName));
        }
        return RMIFactory.client;
    }
    
    public static synchronized ServerFactory getServerFactory(final String pathName) throws IOException
    {
        if (RMIFactory.server == null)
        {
            RMIFactory.server = new LocalServerFactory(new SchemeImpl(pathName));
        }
        return RMIFactory.server;
    }
}
