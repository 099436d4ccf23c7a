/*
 * Client side of a handler registration. The object is exported over RMI so the server can call
 * back into handler(), and it also serves as a Channel that invokes the remote side under the
 * cookie the server assigned. The constructor exports the object, then advises it with -1 to get a
 * fresh cookie; invoke tags each call with the current cookie. If the server reports that cookie
 * invalid or rejected, retry first asks to resume the same cookie and, if that fails, retry_i
 * advises anew.
 */
package com.gs.rmi;

import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.ChannelException;
import com.gs.rpc.Handler;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Logger;

/*
 * a local channel representing a remote channel
 * local may re-config 
 */

public class LocalChannel implements RpcHandler, Channel{

    private static Logger aLogger = Logger.getLogger(LocalChannel.class.getCanonicalName());
    private Logger getLogger(){ return aLogger;}

    private int cookie;
    private Handler handler;
    private RemoteChannel channel;

    public LocalChannel(RemoteChannel channel, Handler handler) throws RemoteException{
        assert (handler != null);
        this.handler = handler;
        this.channel = channel;
        try{
            // Exporting first lets RMI pass this object to advise as a remote reference the server
            // can call back.
            UnicastRemoteObject.exportObject(this);
            this.cookie = this.channel.advise(this,-1);
        }
        catch(HandlerResumeException ex){
            assert(false); // should not occurs
        }
    }

    public Handler getHandler(){
        return handler;
    }

    public void setHandler( Handler handler){
        this.handler = handler;
    }

    /**
     * The unexport in finally runs even when unadvise fails, and a RemoteException from either
     * step is only logged. Passing true unexports even while calls are in progress.
     */
    public void close(){
        try{
            try{
                channel.unadvise(cookie);
                channel = null;
            }
            finally{
                UnicastRemoteObject.unexportObject(this, true);
            }
        }
        catch(RemoteException ex){
            getLogger().warning(Thrower.toString(ex));
        }
    }

    // try to re-advise
    private Result retry_i(Argument arg) throws ChannelException, HandlerException{
        try{
            getLogger().info("Try to re-advise and invoke again ...");
            cookie = channel.advise(this,-1);
            return channel.invoke(new RpcArgument(cookie, arg));
        }
        catch(HandlerResumeException ex){ // can not resume ?
            getLogger().severe(Thrower.toString(ex));
            throw new ChannelException(ex);
        }
        catch(HandlerInvalidException ex){ // cookie not valid?
            getLogger().severe(Thrower.toString(ex));
            throw new ChannelException(ex);
        }
        catch(HandlerRejectedException ex){
            getLogger().severe(Thrower.toString(ex));
            throw new ChannelException(ex);
        }
        catch(RemoteException ex){
            getLogger().severe(Thrower.toString(ex));
            throw new ChannelException(ex);
        }
    }

    /**
     * Passes the current cookie so the server can resume it with this handler. The cookie field is
     * updated before the repeated invoke so that call uses the returned value.
     */
    private Result retry(Argument arg) throws ChannelException, HandlerException{
        try{
            getLogger().info("Try to resume and invoke again ...");
            cookie = channel.advise(this,this.cookie);
            return channel.invoke(new RpcArgument(cookie, arg));
        }
        catch(HandlerResumeException ex){ // can not resume ?
            getLogger().warning(Thrower.toString(ex));
            // If resume is refused because the cookie was not rejected, a fresh advise is still
            // tried.
            return retry_i(arg); // try to re-advise
        }
        catch(HandlerInvalidException ex){ // cookie not valid?
            getLogger().severe(Thrower.toString(ex));
            throw new ChannelException(ex);
        }
        catch(HandlerRejectedException ex){
            getLogger().severe(Thrower.toString(ex));
            throw new ChannelException(ex);
        }
        catch(RemoteException ex){
            getLogger().severe(Thrower.toString(ex));
            throw new ChannelException(ex);
        }
    }

    @Override
    public Result invoke(Argument arg) throws ChannelException, HandlerException{
        try{
            getLogger().finest(new StringBuilder("Client ==> ").append(arg).toString());
            return channel.invoke(new RpcArgument(cookie, arg));
        }
        catch(RemoteException ex){
            getLogger().severe(Thrower.toString(ex));
            throw new ChannelException(ex);
        }
        catch(HandlerInvalidException ex){
            getLogger().warning(Thrower.toString(ex));
            return retry(arg);
        }
        catch(HandlerRejectedException ex){
            getLogger().warning(Thrower.toString(ex));
            return retry(arg);
        }
    }
    @Override
    public Result handler(Argument arg) throws RemoteException, HandlerException{
        getLogger().finest(new StringBuilder(Glossary.server()).append(" ==> ").append(arg).toString());
        if(handler == null)
            return null;
        return handler.handle(arg, this);
    }
}
