/*
 * Creates LocalServer instances and shares one RMI registry per port among them. It counts the
 * servers on each port so that the registry is unexported when close is called for the last one.
 * create and close are synchronized because both read and change the port-to-registry map.
 */
package com.gs.rmi;

import com.gs.rpc.Handler;
import com.gs.rpc.Server;
import com.gs.rpc.ServerException;
import com.gs.rpc.ServerFactory;
import com.gs.rpc.URLException;

import java.net.MalformedURLException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class LocalServerFactory implements ServerFactory
{
    private static Logger logger = Logger.getLogger(LocalServerFactory.class.getCanonicalName());

    private Logger getLogger()
    {
        return logger;
    }

    /**
     * Pairs a registry with the number of servers created on its port. count starts at zero, and
     * create increments it right after it stores the entry.
     */
    private class RegistryObject
    {
        private int port;
        private int count;
        private Registry registry;

        public RegistryObject(int port, Registry registry)
        {
            this.port = port;
            this.count = 0;
            this.registry = registry;
        }

        public void increment()
        {
            ++count;
        }

        public void decrement()
        {
            if (--count == 0)
            {
                // Here the bare name registry is this object's Registry, while
                // LocalServerFactory.this.registry is the port map. The map entry is removed
                // before the registry is unexported.
                LocalServerFactory.this.registry.remove(port);
                try
                {
                    UnicastRemoteObject.unexportObject(registry, true);
                }
                catch (NoSuchObjectException e)
                {
                    getLogger().warning(Thrower.toString(e));
                }
            }
        }
    }

    private Scheme context;
    private Map<Integer, RegistryObject> registry;

    public LocalServerFactory(Scheme context)
    {
        this.context = context;
        this.registry = new HashMap<>();
    }

    public Scheme getContext()
    {
        return context;
    }

    @Override
    public synchronized Server create(String serverSpec, Handler handler) throws URLException, ServerException
    {
        assert handler != null;
        try
        {
            int fixPort = 0;
            String server = serverSpec;
            // An optional fixed port follows a comma. For example, "//host:1099/svc,2000" gives
            // server "//host:1099/svc" and fixPort 2000. A comma at index 0 is not split, and a
            // non-numeric port throws NumberFormatException.
            if (server.indexOf(',') > 0)
            {
                server = serverSpec.split(",")[0];
                fixPort = Integer.parseInt(serverSpec.split(",")[1]);
            }
            getLogger().finer("Create server \"" + server +"\"");
            NamingURL url = NamingURL.parseURL(server);
            int port =  url.getPort();
            RegistryObject rgs = registry.get(port);
            if (rgs == null)
            {
                getLogger().finer("Create registry at port " + port);
                rgs = new RegistryObject(port, LocateRegistry.createRegistry(port));
                registry.put(port, rgs);
            }
            rgs.increment();
            // The name is rebuilt as "//:port/name", which drops the host, so the example above
            // binds "//:1099/svc" in the registry created on port 1099.
            return new LocalServer(String.format("//:%d/%s", port, url.getName()), handler, this, fixPort);
        }
        catch (MalformedURLException e)
        {
            getLogger().severe(Thrower.toString(e));
            throw new URLException(e);
        }
        catch (RemoteException e)
        {
            getLogger().severe(Thrower.toString(e));
            throw new ServerException(e);
        }
    }

    @Override
    public synchronized void close(String server)
    {
        try
        {
            NamingURL url = NamingURL.parseURL(server);
            RegistryObject rgs = registry.get(url.getPort());
            // Only local URLs whose port has an entry are counted down, and an unparsable URL is
            // ignored.
            if (url.isLocalHost() && (rgs != null))
            {
                rgs.decrement();
            }
        }
        catch (MalformedURLException e)
        {
           //NOP
        }
    }
}
