/*
 * Client-side proxy for RpcChannel: each method sends one call to the remote LocalServer and
 * returns its result. A static initializer checks whether RemoteRef offers invoke(Remote, Method,
 * Object[], long). If it does, calls go through that method with a cached Method and a per-method
 * hash. Otherwise they go through newCall with the index into the operations array and the
 * interface hash, which LocalServer_Skel.dispatch decodes. Every method rethrows runtime, remote
 * and its own declared exceptions unchanged and wraps any other checked exception in
 * UnexpectedException.
 */
package com.gs.rmi;

import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class LocalServer_Stub extends RemoteStub implements RpcChannel
{
    /**
     * The order matters: on the newCall path the index into this array is the operation number,
     * from 0 for advise to 3 for unadvise, matching LocalServer_Skel.
     */
    private static final Operation[] operations = { new Operation("int advise(com.gs.rmi.RpcHandler, int)"), new Operation("com.gs.rpc.Result invoke(com.gs.rmi.RpcArgument)"), new Operation("void tick()"), new Operation("void unadvise(int)") };
    private static final long interfaceHash = -5400983102275188007L;
    private static final long serialVersionUID = 2L;
    /**
     * Set by the static initializer. It is true only when the reflective probe for
     * RemoteRef.invoke(Remote, Method, Object[], long) and the Method lookups that follow all
     * succeed.
     */
    private static boolean useNewInvoke;
    private static Method $method_advise_0;
    private static Method $method_invoke_1;
    private static Method $method_tick_2;
    private static Method $method_unadvise_3;
    /**
     * Class objects are looked up by name and cached on first use, so the static initializer
     * resolves each class name at most once.
     */
    static Class<?> remoteRefClass;
    static Class<?> remoteClass;
    static Class<?> methodClass;
    static Class<?> objectArrayClass;
    static Class<?> rpcChannelClass;
    static Class<?> rpcHandlerClass;
    static Class<?> rpcArgumentClass;
    
    public LocalServer_Stub()
    {
    }
    
    /**
     * All four call methods send their calls through the RemoteRef passed here.
     */
    public LocalServer_Stub(final RemoteRef ref)
    {
        super(ref);
    }
    
    @Override
    public int advise(final RpcHandler rpcHandler, final int cookie) throws HandlerResumeException, RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                // The int cookie is boxed into the argument array, and the Object result is cast
                // back to int by unboxing an Integer.
                return (int)this.ref.invoke(this, LocalServer_Stub.$method_advise_0, new Object[] { rpcHandler, cookie }, -3045336512128092228L);
            }
            // newCall path: operation 0 is sent with the interface hash. The handler is written as
            // an object and then the cookie as an int, the same order in which dispatch reads
            // them.
            final RemoteCall newCall = this.ref.newCall(this, LocalServer_Stub.operations, 0, -5400983102275188007L);
            try
            {
                final ObjectOutput outputStream = newCall.getOutputStream();
                outputStream.writeObject(rpcHandler);
                outputStream.writeInt(cookie);
            }
            catch (IOException e)
            {
                throw new MarshalException("error marshalling arguments", e);
            }
            // invoke(newCall) sends the call and waits for the reply before the result stream is
            // read.
            this.ref.invoke(newCall);
            try
            {
                return newCall.getInputStream().readInt();
            }
            catch (IOException e)
            {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally
            {
                // done runs in finally, after the int is read or the read fails, to release the
                // call.
                this.ref.done(newCall);
            }
        }
        catch (RuntimeException e)
        {
            // Runtime exceptions, RemoteException and HandlerResumeException pass through
            // unchanged. Only checked exceptions outside the declared list reach the
            // UnexpectedException wrapper.
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (HandlerResumeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    @Override
    public Result invoke(final RpcArgument rpcArgument) throws HandlerInvalidException, HandlerRejectedException, HandlerException, RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                return (Result)this.ref.invoke(this, LocalServer_Stub.$method_invoke_1, new Object[] { rpcArgument }, -4375513834030191255L);
            }
            final RemoteCall newCall = this.ref.newCall(this, LocalServer_Stub.operations, 1, -5400983102275188007L);
            try
            {
                newCall.getOutputStream().writeObject(rpcArgument);
            }
            catch (IOException e)
            {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(newCall);
            try
            {
                // The reply is read as an object and cast to Result. A ClassNotFoundException
                // while reading becomes an UnmarshalException, just like an I/O failure.
                return (Result)newCall.getInputStream().readObject();
            }
            catch (IOException e)
            {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            catch (ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling return", e);
            }
            finally
            {
                this.ref.done(newCall);
            }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (HandlerInvalidException e)
        {
            throw e;
        }
        catch (HandlerRejectedException e)
        {
            throw e;
        }
        catch (HandlerException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    @Override
    public void tick() throws RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                this.ref.invoke(this, LocalServer_Stub.$method_tick_2, null, -4888677866346057241L);
            }
            else
            {
                // tick on this path sends no arguments and reads no result. done is called only
                // after invoke returns normally.
                final RemoteCall newCall = this.ref.newCall(this, LocalServer_Stub.operations, 2, -5400983102275188007L);
                this.ref.invoke(newCall);
                this.ref.done(newCall);
            }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    @Override
    public void unadvise(final int cookie) throws RemoteException
    {
        try
        {
            if (useNewInvoke)
            {
                this.ref.invoke(this, LocalServer_Stub.$method_unadvise_3, new Object[] { cookie }, 6691888204759513103L);
            }
            else
            {
                final RemoteCall newCall = this.ref.newCall(this, LocalServer_Stub.operations, 3, -5400983102275188007L);
                try
                {
                    // The cookie is the only argument, and it is written as an int to match the
                    // readInt in dispatch.
                    newCall.getOutputStream().writeInt(cookie);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling arguments", e);
                }
                this.ref.invoke(newCall);
                this.ref.done(newCall);
            }
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (RemoteException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    static {
        // useNewInvoke is set to true only after the RemoteRef probe succeeds. A
        // NoSuchMethodException from that probe, or from any RpcChannel lookup below, sets it back
        // to false. A class that cannot be found surfaces as NoClassDefFoundError from
        // classForName.
        try
        {
            LocalServer_Stub.remoteRefClass = ((LocalServer_Stub.remoteRefClass != null) ? LocalServer_Stub.remoteRefClass : classForName("java.rmi.server.RemoteRef"));
            LocalServer_Stub.remoteRefClass.getMethod("invoke", (LocalServer_Stub.remoteClass != null) ? LocalServer_Stub.remoteClass : (LocalServer_Stub.remoteClass = classForName("java.rmi.Remote")), (LocalServer_Stub.methodClass != null) ? LocalServer_Stub.methodClass : (LocalServer_Stub.methodClass = classForName("java.lang.reflect.Method")), (LocalServer_Stub.objectArrayClass != null) ? LocalServer_Stub.objectArrayClass : (LocalServer_Stub.objectArrayClass = classForName("[Ljava.lang.Object;")), Long.TYPE);
            LocalServer_Stub.useNewInvoke = true;
            // Each Method is looked up on RpcChannel, not on this class. The parameter types match
            // those the interface declares: (RpcHandler, int), (RpcArgument), () and (int).
            LocalServer_Stub.$method_advise_0 = ((LocalServer_Stub.rpcChannelClass != null) ? LocalServer_Stub.rpcChannelClass : (LocalServer_Stub.rpcChannelClass = classForName("com.gs.rmi.RpcChannel"))).getMethod("advise", (LocalServer_Stub.rpcHandlerClass != null) ? LocalServer_Stub.rpcHandlerClass : (LocalServer_Stub.rpcHandlerClass = classForName("com.gs.rmi.RpcHandler")), Integer.TYPE);
            LocalServer_Stub.$method_invoke_1 = ((LocalServer_Stub.rpcChannelClass != null) ? LocalServer_Stub.rpcChannelClass : (LocalServer_Stub.rpcChannelClass = classForName("com.gs.rmi.RpcChannel"))).getMethod("invoke", (LocalServer_Stub.rpcArgumentClass != null) ? LocalServer_Stub.rpcArgumentClass : (LocalServer_Stub.rpcArgumentClass = classForName("com.gs.rmi.RpcArgument")));
            LocalServer_Stub.$method_tick_2 = ((LocalServer_Stub.rpcChannelClass != null) ? LocalServer_Stub.rpcChannelClass : (LocalServer_Stub.rpcChannelClass = classForName("com.gs.rmi.RpcChannel"))).getMethod("tick", (Class<?>[])new Class[0]);
            LocalServer_Stub.$method_unadvise_3 = ((LocalServer_Stub.rpcChannelClass != null) ? LocalServer_Stub.rpcChannelClass : (LocalServer_Stub.rpcChannelClass = classForName("com.gs.rmi.RpcChannel"))).getMethod("unadvise", Integer.TYPE);
        }
        catch (NoSuchMethodException e)
        {
            LocalServer_Stub.useNewInvoke = false;
        }
    }
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping only the
     * message, so that it can be thrown from the static initializer.
     */
    static Class<?> classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
