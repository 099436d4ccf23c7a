/*
 * Runs one-shot timeouts. schedule wraps each value in a Monitorable, which takes the next key
 * from a counter starting at 0, records itself in the keys map and then arms the scheduler. The
 * firing task and cancel both try to remove the key, and whichever does so first wins. So timeout
 * runs at most once, and never after a successful cancel.
 */
package com.gs.framework;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

public final class AsyncTimer<T extends Timeout> {
  private AtomicLong keyer;
  private ScheduledExecutorService scheduler;
  private ConcurrentHashMap<Long, Monitorable> keys;
  
  private class Monitorable implements Runnable {
    private T value;
    private Long key;
    private ScheduledFuture future;
    
    public Monitorable(T value, long delay) {
      this.value = value;
      key = keyer.getAndIncrement();
      
      keys.put(key, this);
      
      future = scheduler.schedule(this, delay, TimeUnit.MILLISECONDS);
    }
    
    @Override
    public void run() {
      // Removing the key claims the timer; if cancel removed it first, timeout is skipped. An
      // exception from timeout is logged and kept from the scheduler thread.
      if (keys.remove(key) != null) {
        try {
          value.timeout();
        } catch (Exception e) {
          Logger.getLogger(AsyncTimer.class.getCanonicalName()).severe(Thrower.toString(e));
        }
      }
    }
    
    public Long getKey() {
      return key;
    }
    
    public void cancel() {
      future.cancel(true);
    }
  }

  public AsyncTimer(int pool) {
    keyer = new AtomicLong(0);
    
    scheduler = Executors.newScheduledThreadPool(pool);
    keys = new ConcurrentHashMap<Long, Monitorable>();
  }
  
  public Long schedule(T value, long delay) {
    // A zero or negative delay is rejected, so each timer waits at least 1 ms.
    if (delay <= 0) {
      throw new IllegalArgumentException("The \"delay\" parameter must be > 0");
    }
    return new Monitorable(value, delay).getKey();
  }
  
  /**
   * Only the caller that removes the key gets the value; null means the key is unknown, already
   * fired or already cancelled.
   */
  public T cancel(Long key) {
    Monitorable m = keys.remove(key);
    if (m == null) {
      return null;
    }
    m.cancel();
    return m.value;
  }
  
  public T get(Long key) {
    Monitorable m = keys.get(key);
    if (m == null) {
      return null;
    }
    return m.value;
  }
  
  public boolean contains(Long key) {
    return keys.containsKey(key);
  }
}
