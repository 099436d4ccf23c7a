/*
 * Maps integer cookies to HandlerChannel objects kept in a list indexed by cookie. New cookies
 * come from an incrementing sequencer; a removed slot is overwritten with the NULL sentinel and
 * its cookie queued with a delay, so it is handed out again only after the reserved time has
 * passed. A rejected set marks cookies whose handler failed; get refuses them until resume
 * installs a fresh handler or remove clears them.
 */
package com.gs.rmi;

import com.gs.rpc.Argument;
import com.gs.rpc.ChannelException;
import com.gs.rpc.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class HandlerChannelCache {

    private static Logger aLogger = Logger.getLogger(HandlerChannelCache.class.getCanonicalName());
    private Logger getLogger(){ return aLogger; }

    /**
     * A soft threshold only: crossing it logs a warning and raises it by step. For example, with
     * initial size 10 and step 5, issuing cookie 10 warns and moves the limit to 15.
     */
    private int limit;
    private final int step;
    /**
     * Delay given to each ReservedCookie, i.e. how long a removed cookie waits before put may
     * reuse it.
     */
    private final long reserve;
    private Set<Integer> rejecteds;
    private AtomicInteger sequencer;
    private List<HandlerChannel> channels;
    private DelayQueue<ReservedCookie> reserveds;

    /**
     * Sentinel for removed slots, so every other cookie keeps its index; get and remove compare
     * against it by identity.
     */
    private static HandlerChannel NULL = new HandlerChannel(null){
        @Override
        public Result invoke(Argument arg) throws ChannelException{
            throw new ChannelException("NULL handler channel is never should be called");
        }
    };
    /**
     * DelayQueue.poll only returns one of these once its delay has expired.
     */
    private static class ReservedCookie extends DelayedObject{
        private int cookie;
        public ReservedCookie(int cookie, long delay){
            super(delay);
            this.cookie = cookie;
        }
        public int getCookie(){
            return cookie;
        }
    }
    public HandlerChannelCache(Scheme context){
        limit = context.getProperty(Glossary.HANDLER_CACHE_INITIAL_SIZE);
        step = context.getProperty(Glossary.HANDLER_CACHE_INCREASE_STEP);
        reserve = context.getProperty(Glossary.HANDLER_COOKIE_RESERVED_TIME);
        rejecteds = Collections.synchronizedSet(new HashSet<Integer>());
        sequencer = new AtomicInteger(0);
        channels = Collections.synchronizedList( new ArrayList<HandlerChannel>());
        reserveds = new DelayQueue<ReservedCookie>();
    }
    
    /**
     * Checks run in a fixed order: rejected first, then not yet issued, then removed. For example,
     * after cookies 0 to 2 have been issued the sequencer holds 3, so cookie 3 is out of range.
     */
    public HandlerChannel get(int cookie) throws HandlerInvalidException, HandlerRejectedException{
        assert (cookie >= 0);
        if(rejecteds.contains(cookie)){
            String msg = new StringBuilder(Glossary.handler(cookie)).append(" is rejected").toString();
            getLogger().warning(msg);
            throw new HandlerRejectedException(msg);
        }
        if(cookie >= sequencer.get()){
            String msg = new StringBuilder(Glossary.handler(cookie)).append(" is out of range").toString();
            getLogger().warning(msg);
            throw new HandlerInvalidException(msg);
        }
        HandlerChannel channel = channels.get(cookie);
        if(channel == NULL){
            String msg = new StringBuilder(Glossary.handler(cookie)).append(" is removed").toString();
            getLogger().warning(msg);
            throw new HandlerInvalidException(msg);
        }
        return channel;
    }

    public int put(HandlerChannel channel){
        // Returns null while no reserved cookie's delay has expired, and then a fresh index is
        // issued below.
        ReservedCookie x = reserveds.poll();
        if(x != null){
            int index = x.getCookie();
            // The slot still holds NULL from remove, so overwriting it keeps every index
            // unchanged.
            channels.set(index, channel);
            channel.setIdentity(this,index);
            getLogger().finer(new StringBuilder("Registered ").append(Glossary.handler(index)).toString());
            return index;
        }
        int index = 0;
        // Taking the index and appending under one lock keeps cookie n at list position n.
        synchronized(this){
            index = sequencer.getAndIncrement();
            channels.add(channel);
            channel.setIdentity(this, index);
        }

        // This only warns; the list keeps growing past the limit.
        if(index >= limit){
            getLogger().warning(new StringBuilder("Handler channel cache size reached limit ")
                        .append(limit).toString());
            limit += step;
        }
        getLogger().finer(new StringBuilder("Registered ").append(Glossary.handler(index)).toString());
        return index;
    }

    public void remove(int cookie){
        // set returns the previous element, so removing a cookie a second time is detected here
        // and does not queue the same cookie twice.
        if( channels.set(cookie, NULL) == NULL){
            getLogger().warning(new StringBuilder("Removed un-removed ")
                    .append(Glossary.handler(cookie)).toString());
            return;
        }
        // A removed cookie leaves the rejected set, so a later reuse of it does not start out
        // rejected.
        rejecteds.remove(cookie);
        // Until this delay expires, put issues new indices instead of this one.
        reserveds.offer(new ReservedCookie(cookie, reserve));
        getLogger().finer(new StringBuilder("Removed ").append(Glossary.handler(cookie)).toString());
    }

    public int resume(RpcHandler handler, int cookie) throws HandlerResumeException{
        assert (cookie >= 0);
        // Only a rejected cookie can be resumed, and the same HandlerChannel keeps its cookie with
        // the new handler installed.
        if( rejecteds.remove(cookie)){
            channels.get(cookie).setHandler(handler);
            getLogger().finer(new StringBuilder("Resumed ").append(Glossary.handler(cookie)).toString());
            return cookie;
        }
        String msg = new StringBuilder("Resumed un-rejected ").append(Glossary.handler(cookie)).toString();
        getLogger().warning(msg);
        throw new HandlerResumeException(msg);
    }
    /**
     * Called by HandlerChannel.invoke when its handler throws RemoteException.
     */
    public void reject(int cookie){
        rejecteds.add(cookie);
        getLogger().finer(new StringBuilder("Rejected ").append(Glossary.handler(cookie)).toString());
    }
    
}
