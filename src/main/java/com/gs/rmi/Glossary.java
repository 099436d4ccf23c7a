/*
 * Holds the property keys that both the server and the client configuration must supply, and
 * builds the labels used in log messages for handlers, clients and servers. Client and server
 * labels include the caller's host as reported by RMI for the remote call running on the current
 * thread.
 */
package com.gs.rmi;

import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;

class Glossary {
    /* rmi.server and rmi.client must have this configure properties */
    public final static String HANDLER_CACHE_INITIAL_SIZE  = "handler.cache.initial.size";
    public final static String HANDLER_CACHE_INCREASE_STEP = "handler.cache.increase.step";
    public final static String HANDLER_COOKIE_RESERVED_TIME = "handler.cookie.reserved.time";
    public final static String CLIENT_HANDLER_THREAD_COUNT = "client.handler.thread.count";
    public final static String CHANNEL_TICKER_PERIODS = "channel.ticker.periods";
    public final static String CHANNEL_TICKER_INITIAL_DELAY = "channel.ticker.initial.delay";
    public final static String LOCAL_CHANNEL_RESERVED_AFTER_FREE = "local.channel.reserved.after.free";
    
    // retrieving the host of remote peer
    private static String host(){
        try{
            return RemoteServer.getClientHost();
        }
        catch(ServerNotActiveException ex){
            // Outside a remote call the label reads, for example, "Client(//unknown/@=3)" instead
            // of failing.
            return "unknown";
        }
    }

    public static String handler(int cookie){
        return String.format("Handler(//@=%d)",cookie);
    }

    public static String client(){
        return String.format("Client(//%s)",host());
    }

    public static String client(int cookie){
        return String.format("Client(//%s/@=%d)",host(), cookie);
    }

    public static String server(){
        return String.format("Server(//%s)", host());
    }

    public static String server(String name){
        return String.format("LocalServer(%s)",name);
    }
}
