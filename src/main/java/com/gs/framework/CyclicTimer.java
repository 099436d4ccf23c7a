/*
 * Keeps sliding timeouts under caller-chosen keys. Each Session holds its value, delay and last
 * refresh time, and it arms a one-shot task. When that task runs, it either re-arms for the time
 * still left or removes itself and calls timeout. refresh restarts the countdown from now, reset
 * changes the delay, and cancel removes the entry so the armed task does nothing.
 */
package com.gs.framework;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Multiple timers mechanism
 */
public final class CyclicTimer<K, V extends Timeout> {
  private ScheduledExecutorService scheduler;
  private ConcurrentHashMap<K, Session> sessions;
  
  private class Session implements Runnable {
    private K key;
    private V value;
    private long delay;
    private long refresh;
    private ScheduledFuture future;
    
    public Session(K key, V value, long delay) {
      this.key = key;
      this.value = value;
      this.delay = delay;
      refresh = now();
      
      // A duplicate key replaces the map entry; the earlier session's future is not cancelled
      // here, but once replaced that session neither re-arms nor fires.
      sessions.put(key, this);
      
      future = scheduler.schedule(this, delay, TimeUnit.MILLISECONDS);
    }
    
    @Override
    public void run() {
      // Time left is counted from the last refresh. Example: delay 1000, refreshed 600 ms after
      // start; at 1000 ms, remain = 600 + 1000 − 1000 = 600, so the task is re-armed for 600 ms.
      long delay = refresh + this.delay - now();
      if (delay > 0 && sessions.get(key) == this) {
        future = scheduler.schedule(this, delay, TimeUnit.MILLISECONDS);
      } else {
        // Two-argument remove deletes only this session's own mapping, so a session that replaced
        // it under the same key is left running.
        if (sessions.remove(key, this)) {
          try {
            value.timeout();
          } catch (Exception e) {
            Logger.getLogger(CyclicTimer.class.getCanonicalName()).severe(Thrower.toString(e));
          }
        }
      }
    }
    
    public void refresh() {
      refresh = now();
    }
    
    public void cancel() {
      // Passes false, so a timeout that is already running is not interrupted.
      future.cancel(false);
    }
    
    private long now() {
      return System.currentTimeMillis();
    }
  }

  public CyclicTimer(int pool) {
    scheduler = Executors.newScheduledThreadPool(pool);
    sessions = new ConcurrentHashMap<K, Session>();
  }
  
  public void schedule(K key, V value, long delay) {
    new Session(key, value, delay);
  }
  
  public boolean cancel(K key) {
    Session m = sessions.remove(key);
    if (m == null) {
      return false;
    }
    m.cancel();
    return true;
  }
  
  public boolean refresh(K key) {
    Session m = sessions.get(key);
    if (m == null) {
      return false;
    }
    m.refresh();
    return true;
  }
  
  /**
   * The new delay is read at the next check of the armed task. Shortening does not fire early:
   * with delay 5000 reset to 1000, the task still wakes at 5000 ms and then fires.
   */
  public boolean reset(K key, long newDelay) {
    Session m = sessions.get(key);
    if (m == null) {
      return false;
    }
    m.delay = newDelay;
    return true;
  }
  
  public V get(K key) {
    Session m = sessions.get(key);
    if (m != null) {
      return m.value;
    }
    return null;
  }
  
  public boolean contains(K key) {
    return sessions.containsKey(key);
  }
}
