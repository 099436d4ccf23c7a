/*
 * Wraps one registered RpcHandler as a Channel so the server can pass an Argument to it by cookie.
 * HandlerChannelCache.put assigns the cache and cookie through setIdentity when it stores the
 * channel. A RemoteException from the handler marks the cookie rejected in that cache before being
 * rethrown as ChannelException, so later lookups fail until resume installs a new handler.
 */
package com.gs.rmi;

import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.ChannelException;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

import java.rmi.RemoteException;
import java.util.logging.Logger;

/* container for registered local RpcHandler object */
public class HandlerChannel implements Channel{

    private static Logger aLogger = Logger.getLogger(HandlerChannel.class.getCanonicalName());
    private Logger getLogger(){ return aLogger;}

    private int cookie;
    private RpcHandler handler;
    private HandlerChannelCache cache;

    public HandlerChannel(RpcHandler handler){
        this.handler = handler;
    }
    public void setHandler(RpcHandler handler){
        this.handler = handler;
    }
    public void setIdentity(HandlerChannelCache cache, int cookie){
        this.cache = cache;
        this.cookie = cookie;
    }

    public Result invoke(Argument arg) throws ChannelException, HandlerException{
        try{
            getLogger().finest(new StringBuilder("Server|")
                        .append(Glossary.handler(cookie))
                        .append(" ==> ")
                        .append(arg).toString()
                        );
            return handler.handler(arg);
        }
        catch(RemoteException ex){
            // cache is only set by setIdentity, so a channel must have gone through
            // HandlerChannelCache.put before it can report a failure here.
            cache.reject(cookie);
            throw new ChannelException(ex);
        }
    }
}
