/*
 * RMI client stub for RpcHandler: handler sends the Argument over the remote reference and returns
 * the Result read back. The static block decides once which RemoteRef call style handler uses.
 * RuntimeException, RemoteException and HandlerException reach the caller unchanged, and other
 * checked exceptions come back as UnexpectedException.
 */
package com.gs.rmi;

import com.gs.rpc.Argument;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class LocalChannel_Stub extends RemoteStub implements RpcHandler
{
    /**
     * One operation only; the index 0 given to newCall selects it.
     */
    private static final Operation[] operations = { new Operation("com.gs.rpc.Result handler(com.gs.rpc.Argument)") };
    private static final long interfaceHash = -4112844106743083353L;
    private static final long serialVersionUID = 2L;
    /**
     * Set only by the static block below; false means the older call sequence is used.
     */
    private static boolean useNewInvoke;
    private static Method $method_handler_0;
    
    public LocalChannel_Stub()
    {
    }
    
    public LocalChannel_Stub(final RemoteRef ref)
    {
        super(ref);
    }
    
    @Override
    public Result handler(final Argument argument) throws HandlerException, RemoteException
    {
        try
        {
            // The newer invoke marshals the argument array and unmarshals the reply itself.
            if (useNewInvoke)
            {
                return (Result)this.ref.invoke(this, LocalChannel_Stub.$method_handler_0, new Object[] { argument }, 8049359117282541300L);
            }
            // Older sequence: open a call, write the argument, invoke, read the reply, then
            // release the call.
            final RemoteCall newCall = this.ref.newCall(this, LocalChannel_Stub.operations, 0, interfaceHash);
            try
            {
                newCall.getOutputStream().writeObject(argument);
            }
            catch (IOException e)
            {
                throw new MarshalException("error marshalling arguments", e);
            }
            this.ref.invoke(newCall);
            try
            {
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
                // Runs whether the read succeeds or fails, so the call is handed back to the
                // reference in every case.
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
        catch (HandlerException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Any checked exception outside the declared ones is wrapped so the method signature
            // still holds.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
    
    static {
        try
        {
            // Probes for the four-argument RemoteRef.invoke; when it is absent,
            // NoSuchMethodException selects the older path.
            RemoteRef.class.getMethod("invoke", java.rmi.Remote.class, Method.class, Object[].class, Long.TYPE);
            LocalChannel_Stub.useNewInvoke = true;
            LocalChannel_Stub.$method_handler_0 = RpcHandler.class.getMethod("handler", Argument.class);
        }
        catch (NoSuchMethodException e)
        {
            LocalChannel_Stub.useNewInvoke = false;
        }
    }
}
