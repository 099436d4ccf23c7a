/*
 * Adapts a RemoteChannel to the Channel interface. invoke wraps the argument in an RpcArgument and
 * forwards it. RemoteException, HandlerInvalidException and HandlerRejectedException are logged
 * and turned into a ChannelException, and any HandlerException not caught here propagates
 * unchanged.
 */
package com.gs.rmi;

import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.ChannelException;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

import java.rmi.RemoteException;
import java.util.logging.Logger;

public class PeerChannel implements Channel
{
    private static Logger logger = Logger.getLogger(PeerChannel.class.getCanonicalName());

    private Logger getLogger()
    {
        return logger;
    }

    private RpcArgument argument;
    private RemoteChannel channel;

    public PeerChannel(RemoteChannel channel)
    {
        this.channel = channel;
        // One RpcArgument is reused for every call. Its cookie stays -1, so the server's invoke
        // looks up no channel and passes null to its handler.
        this.argument = new RpcArgument();
    }

    @Override
    public Result invoke(Argument arg) throws ChannelException, HandlerException
    {
        try
        {
            getLogger().finest(new StringBuilder("PeerChannel is invoked with argument ").append(arg.toString()).toString());
            return channel.invoke(argument.setArgument(arg));
        }
        catch (RemoteException e)
        {
            getLogger().severe(Thrower.toString(e));
            throw new ChannelException(e);
        }
        catch (HandlerInvalidException e)
        {
            getLogger().severe(Thrower.toString(e));
            throw new ChannelException(e);
        }
        catch (HandlerRejectedException e)
        {
            getLogger().severe(Thrower.toString(e));
            throw new ChannelException(e);
        }
    }
}
