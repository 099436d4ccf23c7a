/*
 * Serves one named RMI endpoint: run exports this object and binds it in the registry under the
 * server name, and close unbinds and then unexports it, so run must come before close. Remote
 * clients call advise to register a callback handler and get a cookie, or to resume an earlier
 * cookie, and call unadvise to drop it. invoke passes each client argument to the local Handler
 * together with the channel found for its cookie. The per-client channels live in a
 * HandlerChannelCache built from the factory's Scheme.
 */
package com.gs.rmi;

import com.gs.rpc.Channel;
import com.gs.rpc.Handler;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;
import com.gs.rpc.Server;
import com.gs.rpc.ServerException;

import java.net.MalformedURLException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Logger;

public class LocalServer implements RpcChannel, Server
{
    private static Logger logger = Logger.getLogger(LocalServer.class.getCanonicalName());

    private Logger getLogger()
    {
        return logger;
    }

    private String server;
    private Handler handler;
    private HandlerChannelCache channels;

    public LocalServer(String server, Handler handler, LocalServerFactory factory, int fixPort)
    {
        assert handler != null;
        // A nonzero fixPort installs SMRMISocket as the process-wide RMI socket factory.
        // RMISocketFactory.setSocketFactory throws if a factory is already set, and that exception
        // is ignored here, so the first factory installed stays in effect.
        if (fixPort != 0)
        {
            try
            {
                RMISocketFactory.setSocketFactory(new SMRMISocket(fixPort));
            }
            catch (Exception e)
            {
                //NOP
            }
        }
        this.server = server;
        this.handler = handler;
        channels = new HandlerChannelCache(factory.getContext());
    }

    @Override
    public String toString()
    {
        return Glossary.server(server);
    }

    @Override
    public void run() throws ServerException
    {
        try
        {
            UnicastRemoteObject.exportObject(this);
            Naming.bind(server, this);
            getLogger().finer(this + " running");
        }
        catch (RemoteException e)
        {
            getLogger().severe(Thrower.toString(e));
            throw new ServerException(e);
        }
        catch (MalformedURLException e)
        {
            getLogger().severe(Thrower.toString(e));
            throw new ServerException(e);
        }
        catch (AlreadyBoundException e)
        {
            getLogger().warning(Thrower.toString(e));
            throw new ServerException(e);
        }
    }

    @Override
    public void close() throws ServerException
    {
        try
        {
            Naming.unbind(server);
            // Unbinding first means a new lookup no longer finds the name while the object is
            // being unexported. Passing true unexports the object even if calls are still in
            // progress.
            UnicastRemoteObject.unexportObject(this, true);
            getLogger().finer(this + " closed");
        }
        catch (MalformedURLException e)
        {
            getLogger().warning(Thrower.toString(e));
            throw new ServerException(e);
        }
        catch (NotBoundException e)
        {
            getLogger().warning(Thrower.toString(e));
            throw new ServerException(e);
        }
        catch (RemoteException e)
        {
            getLogger().warning(Thrower.toString(e));
            throw new ServerException(e);
        }
    }

    @Override
    public int advise(RpcHandler handler, int cookie) throws RemoteException, HandlerResumeException
    {
        //cookie invalid register handler otherwise try to resume
        if (cookie < 0)
        {
            // The client's handler is wrapped in a new HandlerChannel, and the cache supplies the
            // cookie that is returned to the client.
            HandlerChannel channel = new HandlerChannel(handler);
            int ret = channels.put(channel);
            getLogger().finer(Glossary.client() + " advised " + Glossary.handler(ret));
            return ret;
        }
        else
        {
            int ret = channels.resume(handler, cookie);
            getLogger().finer(Glossary.client(cookie) + " resumed");
            return ret;
        }
    }

    @Override
    public void unadvise(int cookie) throws RemoteException
    {
        channels.remove(cookie);
        getLogger().finer(Glossary.client(cookie) + " unadvised");
    }

    @Override
    public void tick() throws RemoteException
    {
        getLogger().finest(Glossary.client() + " ticked");
    }

    @Override
    public Result invoke(RpcArgument arg) throws RemoteException, HandlerException, HandlerInvalidException, HandlerRejectedException
    {
        Channel channel = null;
        final int cookie = arg.getCookie();
        // A negative cookie, such as the -1 of an RpcArgument built without one, leaves channel
        // null, so the handler gets no channel to call back on.
        if (cookie >= 0)
        {
            channel = channels.get(cookie);
        }
        getLogger().finest(Glossary.client(cookie) + " ==> " + arg);
        return handler.handle(arg.getArgument(), channel);
    }
}
