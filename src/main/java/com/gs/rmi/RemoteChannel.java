/*
 * Client handle for a server bound in the RMI registry: renew looks up the URL and keeps the
 * returned RpcChannel, and the four RpcChannel calls forward to it. tick and invoke retry once
 * after a RemoteException by looking up the URL again. advise and unadvise do not retry.
 */
package com.gs.rmi;

import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;
import com.gs.rpc.URLException;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

public class RemoteChannel implements RpcChannel
{
    private String url;
    private RpcChannel channel;

    public RemoteChannel(String url) throws URLException, RemoteException
    {
        this.url = url;
        renew();
    }

    public synchronized void renew() throws URLException, RemoteException
    {
        try
        {
            this.channel = (RpcChannel)Naming.lookup(url);
        }
        catch (MalformedURLException e)
        {
            throw new URLException(e);
        }
        catch (NotBoundException e)
        {
            throw new URLException(e);
        }
    }

    /**
     * After close, the held channel is null, so renew has to run before any further call.
     * Otherwise the call throws NullPointerException.
     */
    public void close()
    {
        this.channel = null;
    }

    public String getUrl()
    {
        return this.url;
    }

    /**
     * Reports failure as false so that callers can rethrow their original RemoteException instead
     * of the lookup error.
     */
    private boolean tryRenew()
    {
        try
        {
            renew();
            return true;
        }
        catch (RemoteException e)
        {
            return false;
        }
        catch (URLException e)
        {
            return false;
        }
    }

    @Override
    public int advise(RpcHandler handler, int cookie) throws RemoteException, HandlerResumeException
    {
        return channel.advise(handler, cookie);
    }

    @Override
    public void unadvise(int cookie) throws RemoteException
    {
        channel.unadvise(cookie);
    }

    @Override
    public void tick() throws RemoteException
    {
        try
        {
            channel.tick();
        }
        catch (RemoteException e)
        {
            if (tryRenew())
            {
                channel.tick();
            }
            else
            {
                throw e;
            }
        }
    }

    @Override
    public Result invoke(RpcArgument arg) throws RemoteException, HandlerException, HandlerInvalidException, HandlerRejectedException
    {
        try
        {
            return channel.invoke(arg);
        }
        catch (RemoteException e)
        {
            if (tryRenew())
            {
                // The RemoteException from the retry is not caught, so a second failure reaches
                // the caller.
                return channel.invoke(arg);
            }
            else
            {
                throw e;
            }
        }
    }
}
