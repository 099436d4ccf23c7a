/*
 * RMI skeleton for LocalChannel's single remote method, handler(Argument), on java.rmi's
 * stub-and-skeleton dispatch path. dispatch checks the call's hash, reads the Argument from the
 * call's input stream, invokes LocalChannel.handler and writes the Result to the result stream.
 * Read failures become UnmarshalException and write failures become MarshalException.
 */
package com.gs.rmi;

import com.gs.rpc.Argument;
import com.gs.rpc.Result;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class LocalChannel_Skel implements Skeleton {

    private static final Operation[] operations = {
        new Operation("com.gs.rpc.Result handler(com.gs.rpc.Argument)")
    };
    private static final long interfaceHash = -4112844106743083353L;

    @Override
    public void dispatch(Remote remote, RemoteCall call, int opnum, long hash)
            throws Exception {
        // A negative opnum means the caller identifies the method by its own hash; only handler's
        // hash is accepted, and it maps to operation 0. Otherwise the hash must match the
        // interface hash.
        if (opnum < 0) {
            if (hash != 8049359117282541300L) {
                throw new UnmarshalException("invalid method hash");
            }
            opnum = 0;
        } else {
            if (hash != interfaceHash) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }
        }
        LocalChannel channel = (LocalChannel) remote;
        Result result;
        Argument argument;
        switch (opnum) {
            case 0:
                try {
                    ObjectInput in = call.getInputStream();
                    argument = (Argument) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // The input stream is released before handler runs and before the result
                    // stream is requested.
                    call.releaseInputStream();
                }
                // Exceptions thrown by handler propagate out of dispatch unchanged, and no result
                // is written.
                result = channel.handler(argument);
                try {
                    // true marks a normal return rather than an exceptional one.
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            default:
                throw new UnmarshalException("invalid method number");
        }
    }

    @Override
    public Operation[] getOperations() {
        // Returns a copy so callers cannot change the shared static array.
        return operations.clone();
    }
}
