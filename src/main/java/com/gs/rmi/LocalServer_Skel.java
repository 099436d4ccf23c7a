/*
 * Server-side dispatcher for calls that arrive through RemoteCall on LocalServer. It maps each
 * incoming call to advise, invoke, tick or unadvise, reads that operation's arguments from the
 * call stream, calls the server and writes back the return value. Operation numbers 0 to 3 follow
 * the order of the operations array, and LocalServer_Stub repeats that array in the same order, so
 * the two lists must be changed together.
 */
package com.gs.rmi;

import com.gs.rpc.Result;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class LocalServer_Skel implements Skeleton
{
    private static final Operation[] operations = { new Operation("int advise(com.gs.rmi.RpcHandler, int)"), new Operation("com.gs.rpc.Result invoke(com.gs.rmi.RpcArgument)"), new Operation("void tick()"), new Operation("void unadvise(int)") };
    /**
     * Calls that carry a nonnegative operation number are checked against this hash.
     * LocalServer_Stub sends the same value on its newCall path.
     */
    private static final long interfaceHash = -5400983102275188007L;
    
    public void dispatch(Remote remote, RemoteCall remoteCall, int opnum, long hash) throws Exception
    {
        // A negative opnum means the caller named the method by its own hash instead of by an
        // index. Each of the four constants below selects one index, and any other hash is
        // rejected as invalid.
        if (opnum < 0)
        {
            if (hash == -3045336512128092228L)
            {
                opnum = 0;
            }
            else if (hash == -4375513834030191255L)
            {
                opnum = 1;
            }
            else if (hash == -4888677866346057241L)
            {
                opnum = 2;
            }
            else
            {
                if (hash != 6691888204759513103L)
                {
                    throw new UnmarshalException("invalid method hash");
                }
                opnum = 3;
            }
        }
        else
        {
            // When an explicit index is given, only the interface hash is checked, so a mismatched
            // caller fails here before any argument is read.
            if (hash != interfaceHash)
            {
                throw new SkeletonMismatchException("interface hash mismatch");
            }
        }
        
        // Any Remote object that is not a LocalServer throws ClassCastException here.
        final LocalServer server = (LocalServer)remote;
        switch (opnum)
        {
            case 0:
            {
                final com.gs.rmi.RpcHandler handler;
                final int cookie;
                try
                {
                    final ObjectInput inputStream = remoteCall.getInputStream();
                    // Arguments are read in the order the stub writes them: the handler object
                    // first, then the cookie as an int.
                    handler = (com.gs.rmi.RpcHandler)inputStream.readObject();
                    cookie = inputStream.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    // The input stream is released in finally, whether or not reading succeeded,
                    // and before the server method runs.
                    remoteCall.releaseInputStream();
                }
                final int advise = server.advise(handler, cookie);
                try
                {
                    // getResultStream(true) marks a normal return. Exceptions thrown by
                    // server.advise are not caught here, so they propagate out of dispatch.
                    remoteCall.getResultStream(true).writeInt(advise);
                    break;
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 1:
            {
                final com.gs.rmi.RpcArgument argument;
                try
                {
                    final ObjectInput inputStream = remoteCall.getInputStream();
                    argument = (com.gs.rmi.RpcArgument)inputStream.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                final Result invoke = server.invoke(argument);
                try
                {
                    remoteCall.getResultStream(true).writeObject(invoke);
                    break;
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 2:
            {
                // tick takes no arguments, so the input stream is released at once. The empty
                // result stream is still opened to signal a normal return.
                remoteCall.releaseInputStream();
                server.tick();
                try
                {
                    remoteCall.getResultStream(true);
                    break;
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 3:
            {
                final int cookie;
                try
                {
                    final ObjectInput inputStream = remoteCall.getInputStream();
                    cookie = inputStream.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    remoteCall.releaseInputStream();
                }
                server.unadvise(cookie);
                try
                {
                    remoteCall.getResultStream(true);
                    break;
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            default:
            {
                throw new UnmarshalException("invalid method number");
            }
        }
    }
    
    @Override
    public Operation[] getOperations()
    {
        // A copy is returned so that callers cannot change the shared static array.
        return operations.clone();
    }
}
