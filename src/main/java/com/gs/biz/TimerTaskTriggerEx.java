/*
 * Runs the same reload-and-fire cycle in milliseconds throughout: task schedules, preload,
 * interval and task timeouts are all taken as milliseconds. A self-rescheduling Refresher on a
 * single-thread executor submits a Reloader to BizUtility's scheduler. The Reloader queues each
 * future task back on that executor as an Executor. The start field, shared by successive
 * Refresher runs, holds the current window start, with 0 meaning no refresh has run yet.
 */
package com.gs.biz;

import com.gs.framework.AsyncCommand;
import com.gs.framework.CommandException;
import com.gs.framework.Thrower;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class TimerTaskTriggerEx
{
  /**
   * Uses TimerTaskTrigger's name, so messages from both classes go to the same logger.
   */
  private Logger logger = Logger.getLogger(TimerTaskTrigger.class.getCanonicalName());
  private TimerTaskFactory factory;
  private long preload;
  private long interval;
  private long start;
  private ScheduledExecutorService executor;
  
  public TimerTaskTriggerEx(TimerTaskFactory factory, long preload, long interval)
  {
    assert(preload < interval);
    
    this.start = 0;
    
    this.factory = factory;
    this.preload = preload;
    this.interval = interval;
    this.executor = Executors.newSingleThreadScheduledExecutor();
    
    // first refresh at the start of the next minute
    Date now = new Date();
    Calendar c = new GregorianCalendar();
    c.setTime(now);
    c.set(Calendar.SECOND, 0);
    c.add(Calendar.MINUTE, 1);
    long delay = c.getTime().getTime() - now.getTime();
    this.executor.schedule(new Refresher(), delay, TimeUnit.MILLISECONDS);
  }
  
  public void add(TimerTask task)
  {
    // getSchedule() is an epoch time in milliseconds here; a past time gives a negative delay,
    // which the executor runs at once.
    long delay = task.getSchedule() -  new Date().getTime();
    this.executor.schedule(new Executor(task), delay, TimeUnit.MILLISECONDS);
  }
  
  private class Executor implements Runnable
  {
    private TimerTask task;
    public Executor(TimerTask task)
    {
      this.task = task;
    }
    
    @Override
    public void run()
    {
      // The timeout is passed on unscaled, as milliseconds.
      BizUtility.getScheduler().submit(this.task, this.task.getTimeout());
    }
  }
  
  private class Refresher implements Runnable
  {
    private String toString(long seconds)
    {
      SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
      return fmt.format(new Date(seconds * 1000));
    }
    
    @Override
    public void run()
    {
      long now = new Date().getTime();
      // With preload 5000 and interval 60000, a first run at T sets start to T and schedules the
      // next at T+55000. That run sets start to T+60000 and schedules the next at T+60000. From
      // then on, each run at time S loads the window starting at S+60000.
      if(start == 0)
      {
        start = now;
        executor.schedule(new Refresher(), interval - preload, TimeUnit.MILLISECONDS);
      }
      else
      {
        start += interval;
        // Delays come from the accumulated start rather than from now, so run times do not drift
        // by execution time.
        executor.schedule(new Refresher(), start - now, TimeUnit.MILLISECONDS);
      }
      
      logger.finer("Reload timer tasks from " + toString(start / 1000) + " and length " + interval + "  ...");
      BizUtility.getScheduler().submit(new Reloader(start), interval);
    }
  }
  
  private class Reloader implements AsyncCommand<BizResult>
  {
    private long start;
    
    public Reloader(long start)
    {
      this.start = start;
    }
    
    @Override
    public void complete(BizResult sr)
    {
    }

    @Override
    public void exception(Throwable t)
    {
      logger.warning(Thrower.toString(t));
    }

    @Override
    public void timeout()
    {
      logger.warning("Reload timer tasks timeout !!!");
    }

    @Override
    public BizResult run() throws CommandException
    {
      // The factory must return a list here, as it is iterated without a null check.
      List<TimerTask> tasks = factory.getTasks(start, interval);
      
      long now = new Date().getTime();
      for(TimerTask task : tasks)
      {
        long delay = task.getSchedule() - now;
        
        assert(delay > 0);
        
        // Tasks due now or earlier are logged as warnings and never run.
        if(delay > 0)
        {
          logger.finer("Schedule timer task execute after " + delay + " MILLISECONDS");
          executor.schedule(new Executor(task), delay, TimeUnit.MILLISECONDS);
        }
        else
          logger.warning("Find timer task is expired !!!");
      }
      
      return null;
    }
  }
}
