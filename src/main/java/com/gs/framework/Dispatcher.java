package com.gs.framework;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

/**
 * Dispatcher class for executes commands in a thread pool
 *
 * @param <T> Execution result
 */
public final class Dispatcher<T> {
  private ExecutorService executor;
  /**
   * Tracks async task deadlines; its key is also the task key that submit returns.
   */
  private AsyncTimer<AsyncTask> scheduler;
  
  private class Task implements Callable<T> {
    private Command<T> command;
    
    /**
     * Constructor
     * 
     * @param command Internal task
     */
    public Task(Command<T> command) {
      this.command = command;
    }
    
    @Override
    public T call() throws Exception {
      return command.run();
    }
  }
  
  private class AsyncTask implements Callable<T>, Timeout {
    private Long key;
    private Future<T> future;
    private AsyncCommand<T> command;
    
    /**
     * Constructor
     * 
     * @param command Internal task
     * @param timeout Task timeout
     */
    public AsyncTask(AsyncCommand<T> command, long timeout) {
      this.command = command;
      
      // Timer first, so call's contains check already sees the key when the executor starts the
      // task.
      key = scheduler.schedule(this, timeout);
      future = executor.submit(this);
    }
    
    private T exception(Throwable e) {
      try {
        command.exception(e);
      } catch (Exception ex) {
        Logger.getLogger(Dispatcher.class.getCanonicalName()).severe(Thrower.toString(ex));
      }
      return null;
    }

    @Override
    public T call() {
      try {
        T result = null;
        // Skips running the command if the timeout has already claimed the key.
        if (scheduler.contains(key)) {
          result = command.run();
        }
        // complete is sent only if this call removes the key before the timer does. Otherwise the
        // caller gets only timeout.
        if (scheduler.cancel(key) != null) {
          command.complete(result);
        }
        return result;
      } catch (Exception e) {
        // Like complete, the exception is sent only if this call claims the key; otherwise the
        // timer has already reported timeout.
        if (scheduler.cancel(key) != null) {
          return exception(e);
        }
        return null;
      }
    }

    @Override
    public void timeout() {
      // Interrupts the running command, then reports the timeout; future is still null if the
      // timer fires before the constructor assigns it.
      if (future != null) {
        future.cancel(true);
      }
      command.timeout();
    }
  }
    
  /**
   * Constructor
   * 
   * @param scheduler Scheduler pool size
   * @param dispatcher Dispatcher pool size
   */
  public Dispatcher(int scheduler, int dispatcher) {
    assert scheduler > 0 && dispatcher > 0 && dispatcher >= scheduler;
    // Both pool sizes must be positive and dispatcher at least scheduler, else
    // IllegalArgumentException.
    if (scheduler > 0 && dispatcher > 0 && dispatcher >= scheduler) {
      this.scheduler = new AsyncTimer<AsyncTask>(scheduler);
      
      executor = Executors.newFixedThreadPool(dispatcher);
    } else {
      throw new IllegalArgumentException(
        String.format("IllegalPoolSize(scheduler:%d; dispatcher:%d)", scheduler, dispatcher)
      );
    }
  }
  
  /**
   * Run a task with timeout
   * 
   * @param command Task to run
   * @param delay Task timeout
   * @return Result of task
   * @throws DispatcherException
   */
  public T run(Command<T> command, long delay) throws DispatcherException {
    Future<T> future = null;
    try {
      future = executor.submit(new Task(command));
      // Blocks the caller for up to delay milliseconds.
      return future.get(delay, TimeUnit.MILLISECONDS);
    } catch (TimeoutException e) {
      // future is non-null here, since TimeoutException can only come from get.
      future.cancel(true);
      throw new DispatcherException(e);
    } catch (ExecutionException e) {
      throw new DispatcherException(e);
    } catch (InterruptedException e) {
      throw new DispatcherException(e);
    } catch (CancellationException e) {
      throw new DispatcherException(e);
    }
  }
  
  /**
   * Submit a task with timeout
   * 
   * @param command Task to run
   * @param timeout Task timeout
   * @return Task key
   */
  public Long submit(AsyncCommand<T> command, long timeout) {
    AsyncTask task = new AsyncTask(command, timeout);
    return task.key;
  }
  
  /**
   * Returns the command only if cancel wins the key before the timer or completion. A running task
   * is interrupted.
   */
  public AsyncCommand<T> cancel(Long key) {
    AsyncTask task = scheduler.cancel(key);
    if (task != null) {
      task.future.cancel(true);
      return task.command;
    }
    return null;
  }
  
  /**
   * Runs a task
   * 
   * @param task Task to run
   * @return Handled future object
   */
  public Future<?> submit(Runnable task) {
    // Plain execution with no timeout or key.
    return executor.submit(task);
  }
}
