/*
 * Hands out channels to remote URLs and reference-counts the shared RemoteChannel for each URL.
 * Each URL gets one RemoteObject, whose scheduled ticker pings the remote and closes it once ticks
 * find no users. alloc without a handler returns a PeerObject; with a handler it returns a
 * LocalObject, reusing one parked in that URL's pool when possible. free on a LocalObject clears
 * its handler, parks it and schedules a close after the reserved delay; if alloc takes it back
 * first, that close finds it gone from the pool and does nothing.
 */
package com.gs.rmi;

import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.ChannelException;
import com.gs.rpc.ChannelFactory;
import com.gs.rpc.Handler;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;
import com.gs.rpc.URLException;

import java.rmi.RemoteException;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/*
 * usage:
 *   Channel peer = factory.alloc(url);
 *   Channel local = factory.alloc(url, handler);
 *   result = peer.invoke(argument);
 *   factory.free(peer or local);
 *   
 */
public class LocalChannelFactory implements ChannelFactory{

    private static Logger aLogger = Logger.getLogger(LocalChannelFactory.class.getCanonicalName());
    private Logger getLogger(){ return aLogger; }

    private Scheme context;
    private ScheduledExecutorService executor;
    /**
     * One shared RemoteObject per URL.
     */
    private ConcurrentMap<String,RemoteObject> remotes;
    /**
     * Per-URL pool of freed LocalObjects waiting to be reused or closed.
     */
    private ConcurrentMap<String,Queue<LocalObject>> channels;

    private class RemoteObject implements Runnable{
        private RemoteChannel channel;
        private AtomicInteger counter;
        private ScheduledFuture future;
        public RemoteObject(RemoteChannel channel){
            this.channel = channel;
            // Starts at 1 as a baseline, so counter equals users plus one. One PeerObject brings
            // it to 2, and freeing that peer brings it back to 1.
            counter = new AtomicInteger(1);
            int period = context.getProperty(Glossary.CHANNEL_TICKER_PERIODS);
            int initial = context.getProperty(Glossary.CHANNEL_TICKER_INITIAL_DELAY);
            // The ticker keeps running for the life of this RemoteObject, starting after initial
            // seconds and then every period seconds after each run ends.
            future = executor.scheduleWithFixedDelay(this, initial, period, TimeUnit.SECONDS);
        }
        public void increment(){
            // a remote marked idle by a tick gets its own count back as well as the new user's
            if(counter.getAndIncrement() == 0)
                counter.getAndIncrement();
        }
        public void decrement(){
            counter.getAndDecrement();
        }
        public RemoteChannel getChannel(){
            return channel;
        }
        @Override
        public void run(){
            try{
                int now = counter.get();
                if( now > 0){
                    try{
                        channel.tick();
                        // This only succeeds at exactly 1, meaning no users besides the baseline.
                        counter.compareAndSet(1, 0);
                    }
                    catch(RemoteException ex){
                        // A failed ping leaves the counter unchanged, so the remote stays open and
                        // the next tick tries again.
                        getLogger().warning(Thrower.toString(ex)); // just ignore it;
                    }
                }
                else{
                    // The two-argument remove only drops the entry if it still maps to this
                    // object.
                    remotes.remove(channel.getUrl(), this);
                    future.cancel(false);
                    channel.close();
                }
            }
            catch(Exception ex){ // for failure safe
                getLogger().severe("Oh, unexpected exception occured !!!");
                getLogger().severe(Thrower.toString(ex));
            }
        }
    }

    private interface Freeable{
        void free()throws ChannelException;
    }
    /**
     * A call-only channel holding one count on its remote; after free, invoke refuses with
     * ChannelException.
     */
    private class PeerObject implements Channel,Freeable{
        private PeerChannel channel;
        private RemoteObject remote;
        public PeerObject(RemoteObject remote){
            this.remote = remote;
            this.remote.increment();
            this.channel = new PeerChannel(remote.getChannel());
        }
        @Override
        public Result invoke(Argument arg) throws ChannelException, HandlerException{
            if( channel == null)
                throw new ChannelException("PeerChannel is closed");
            return channel.invoke(arg);
        }
        @Override
        public void free(){
            channel = null;
            remote.decrement();
        }
    }

    /**
     * A handler-carrying channel that holds one count on its remote from construction until its
     * delayed close, including while it sits parked in the pool.
     */
    private class LocalObject implements Runnable, Channel, Freeable{
        private int reserved;
        private LocalChannel channel;
        private RemoteObject remote;
        public LocalObject(RemoteObject remote, Handler handler) throws RemoteException{
            assert (handler != null);
            this.remote = remote;
            this.remote.increment();
            channel = new LocalChannel(remote.getChannel(), handler);
            // Number of seconds a freed LocalObject stays parked before run closes it.
            reserved = context.getProperty(Glossary.LOCAL_CHANNEL_RESERVED_AFTER_FREE);
        }
        private synchronized LocalChannel getChannel()throws ChannelException{
            if( channel == null )
                throw new ChannelException("LocalChannel is closed");
            return channel;
        }
        /**
         * Returns null if a handler was set again, so a channel that alloc has reused is not
         * closed.
         */
        private synchronized LocalChannel removeChannel(){
            assert(channel != null);
            if( channel.getHandler() != null )
                return null;
            LocalChannel x = channel;
            channel = null;
            return x;
        }
        public void reuse(Handler handler) throws ChannelException{
            assert(handler != null);
            getChannel().setHandler(handler);
        }
        @Override
        public Result invoke(Argument arg)throws ChannelException, HandlerException{
            return getChannel().invoke(arg);
        }
        @Override
        public void free() throws ChannelException{
            // Clearing the handler makes server callbacks return null while the channel is parked.
            getChannel().setHandler(null);
            offer(this);
            executor.schedule(this, reserved, TimeUnit.SECONDS);
        }
        public String getUrl(){
            return remote.getChannel().getUrl();
        }
        @Override
        public void run(){
            // taking it out of the pool first, so that no alloc can poll it while it is closed
            LocalChannel channel = cancel(this) ? removeChannel() : null; // test is free
            if(channel != null){
                channel.close();
                // Closing releases the count this object took on its remote in the constructor.
                remote.decrement();
            }
        }
    }

    public LocalChannelFactory(Scheme context){
        this.context = context;
        int pool = context.getProperty(Glossary.CLIENT_HANDLER_THREAD_COUNT);
        executor = Executors.newScheduledThreadPool(pool);
        remotes = new ConcurrentHashMap<String,RemoteObject>();
        channels = new ConcurrentHashMap<String,Queue<LocalObject>>();
    }

    /**
     * The pool for this URL always exists here, because alloc_i creates it before it builds any
     * LocalObject.
     */
    private void offer(LocalObject channel){
        String url = channel.getUrl();
        Queue<LocalObject> channels = this.channels.get(url);
        assert(channels != null);
        channels.offer(channel);
    }
    
    private boolean cancel(LocalObject channel){
        String url = channel.getUrl();
        Queue<LocalObject> channels = this.channels.get(url);
        assert(channels != null );
        return channels.remove(channel);
    }

    /**
     * putIfAbsent followed by get makes racing callers share one RemoteObject. A RemoteObject that
     * loses the race never gets users, so its own ticker marks it idle and closes its channel two
     * ticks later.
     */
    private Channel alloc_i(String url, Handler handler) throws URLException, ChannelException{
        try{
            RemoteObject remote = remotes.get(url);
            if(remote == null){
                remote = new RemoteObject(new RemoteChannel(url));
                remotes.putIfAbsent(url, remote);
                remote = remotes.get(url);
            }
            
            if(handler == null)
                return new PeerObject(remote);

            Queue<LocalObject> channels = this.channels.get(url);
            if( channels == null){
                channels = new ConcurrentLinkedQueue<LocalObject>();
                this.channels.putIfAbsent(url, channels);
                channels = this.channels.get(url);
            }

            // A reused LocalObject already holds its remote count, so no increment is needed; the
            // close scheduled by its free will find it missing from the pool.
            LocalObject channel = channels.poll();
            if(channel == null)
                channel = new LocalObject(remote, handler);
            else
                channel.reuse(handler);
            return channel;
        }
        catch(RemoteException ex){
            // Covers failures while creating the remote channel or exporting and advising a new
            // LocalChannel.
            throw new ChannelException(ex);
        }
    }

    @Override
    public Channel alloc(String url) throws URLException, ChannelException{
        return alloc_i(url, null);
    }
    @Override
    public Channel alloc( String url, Handler handler) throws URLException, ChannelException{
        return alloc_i(url, handler);
    }

    @Override
    public void free(Channel channel) throws ChannelException{
        if(channel instanceof Freeable)
            ((Freeable)channel).free();
        else{
            String msg = new StringBuilder("TextArgument ")
                .append(channel)
                .append("is not an instance of Freeable")
                .toString();
            throw new IllegalArgumentException(msg);
        }
    }
}
