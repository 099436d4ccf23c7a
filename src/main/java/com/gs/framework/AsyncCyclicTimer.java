package com.gs.framework;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
* Multiple timer mechanism but asynchronous complete
*/
public class AsyncCyclicTimer<T extends Timeout> {
  
  /**
   * Keys come from a counter starting at 0, so every schedule call gets a distinct Long key.
   */
  private AtomicLong keyer = new AtomicLong(0);
  private ConcurrentHashMap<Long, Monitorable> keys = new ConcurrentHashMap<Long, Monitorable>();
  private ScheduledExecutorService executor;

  /**
  * Constructor
  * 
  * @param pool Threads pool size
  */
  public AsyncCyclicTimer(int pool) {
    executor = Executors.newScheduledThreadPool(pool);
  }
  
  /**
  * Inner class for implements one timer method
  */
  private class Monitorable implements Runnable {
    private T value;
    private Long key;
    private long delay;
    private long refresh;
    private ScheduledFuture future;
    
    /**
    * Constructor with runs on creation
    * 
    * @param value inner object
    * @param delay inner object's timeout
    */
    public Monitorable(T value, long delay) {
      this.value = value;
      this.delay = delay;
      refresh = now();      
      key = keyer.getAndIncrement();
      // Registered before scheduling, so run finds its key even when the delay is very short.
      keys.put(key, this);
      future = schedule(delay);
    }
    
    /**
    * Timeout handler
    */
    @Override
    public void run() {
      // Example: delay 1000, created at t=0 and refreshed at t=600. The first run at t=1000 gets
      // remain 600 and re-arms for t=1600.
      long remain = refresh + delay - now();
      // A key removed by cancel is not re-armed. The else branch then finds nothing to remove and
      // skips timeout.
      if (remain > 0 && keys.containsKey(key)){
        future = schedule(remain);
      } else {
        // Whoever removes the key first wins, so timeout fires at most once and never after a
        // successful cancel.
        if (keys.remove(key) != null) {
          try {
            value.timeout();
          } catch (Exception e) {
            // Handler failures are logged here; otherwise they would vanish inside the executor.
            Logger.getLogger(AsyncCyclicTimer.class.getCanonicalName()).severe(Thrower.toString(e));
          }
        }
      }
    }
    
    /**
    * Key value getter
    * 
    * @return Timer key
    */
    public Long getKey() {
      return key;
    }
    
    /**
    * Timer's value refresh method
    */
    public void refresh() {
      refresh = now();
    }
    
    /**
    * Timer's handler cancel method
    */
    public void cancel() {
      // false: a handler that is already running is not interrupted.
      future.cancel(false);
    }
    
    /**
    * Current time method
    */
    private long now() {
      return System.currentTimeMillis();
    }
    
    private ScheduledFuture schedule(long remain) {
      return executor.schedule(this, remain, TimeUnit.MILLISECONDS);
    }
  }
  
  /**
  * Schedule new timeout default method
  * 
  * @param value Inner object
  * @param delay Timeout value
  * @return Timer key
  */
  public Long schedule(T value, long delay) {
    // Only schedule checks the delay; reset takes any value, and a newDelay of 0 or less makes the
    // next run fire the timeout.
    if (delay <= 0) {
      throw new IllegalArgumentException("The \"delay\" parameter must be > 0");
    }
    return new Monitorable(value, delay).getKey();
  }
  
  /**
  * Timer cancel method by key
  * 
  * @param key Timer's key
  * @return Is key matched
  */
  public boolean cancel(Long key) {
    Monitorable m = keys.remove(key);
    if (m == null) {
      return false;
    }
    m.cancel();
    return true;
  }
  
  /**
  * Timer's value refresh method
  * 
  * @param key Timer's key
  * @return Is key matched
  */
  public boolean refresh(Long key) {
    Monitorable m = keys.get(key);
    if (m == null) {
      return false;
    }
    m.refresh();
    return true;
  }
  
  /**
  * Inner value getter by timer's key
  * 
  * @param key Timer's key
  * @return Inner object
  */
  public T get(Long key) {
    Monitorable m = keys.get(key);
    if (m != null) {
      return m.value;    	
    }
    return null;
  }
  
  /**
  * Timer's timeout value setter
  * 
  * @param key Timer's key
  * @param newDelay Timer's new timeout value
  * @return Is key matched
  */
  public boolean reset(Long key, long newDelay) {
    Monitorable m = keys.get(key);
    if (m == null) {
      return false;
    }
    m.delay = newDelay;
    return true;
  }

  /**
  * Timer key search method
  * 
  * @param key Key value
  * @return Is key exist
  */
  public boolean contains(Long key) {
    return keys.containsKey(key);
  }
}
