/*
 * Periodically reloads timer tasks from a TimerTaskFactory and fires each one at its scheduled
 * second. A Refresher runs on a single-thread scheduled executor, reschedules itself every
 * interval seconds and submits a Reloader to BizUtility's scheduler. The Reloader fetches tasks
 * for a window and puts each future one back on the same executor as an Executor. The Executor
 * then submits the task itself to BizUtility's scheduler. Times here are whole epoch seconds.
 */
package com.gs.biz;

import com.gs.framework.AsyncCommand;
import com.gs.framework.CommandException;
import com.gs.framework.Thrower;
import com.gs.util.logger.LoggerWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerTaskTrigger
{
  private java.util.logging.Logger logger = java.util.logging.Logger.getLogger(TimerTaskTrigger.class.getCanonicalName());
  private TimerTaskFactory factory;
  private long start;
  private ScheduledExecutorService executor;
  
  public TimerTaskTrigger(TimerTaskFactory factory, int preload, int interval)
  {
    // Checked only when assertions are enabled; otherwise any preload is accepted.
    assert(preload < interval);
    
    this.start = 0;
    
    this.factory = factory;
    this.preload = preload;
    this.interval = interval;
    this.executor = Executors.newSingleThreadScheduledExecutor();
    
    // first refresh is aligned to the minute, shifted by the preload seconds
    Date now = new Date();
    Calendar c = new GregorianCalendar();
    c.setTimeInMillis(now.getTime());
    
    // With preload 10 the second field becomes 50: at 12:00:30 the delay is 20 s, and at 12:00:55
    // the target 12:00:50 is past, so the -5 below becomes 55. With preload -10 the field is 10. A
    // preload that is a multiple of 60 sets the field to 60, which the lenient calendar rolls into
    // the next minute.
    if(this.preload >= 0)
      c.set(Calendar.SECOND, 60 - this.preload % 60);
    else
      c.set(Calendar.SECOND, -this.preload % 60);
    
    long delay = (c.getTime().getTime() - now.getTime()) / 1000;
    if(delay < 0)
      delay += 60;
    this.executor.schedule(new Refresher(), delay, TimeUnit.SECONDS);
  }
  
  /**
   * getSchedule() is compared with epoch seconds, so it must be in seconds; a past schedule gives
   * a negative delay, which the executor treats as run at once.
   */
  public void add(TimerTask task)
  {
    long delay = task.getSchedule() -  new Date().getTime() / 1000;
    this.executor.schedule(new Executor(task), delay, TimeUnit.SECONDS);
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
      // Hands the task to BizUtility's scheduler, with its timeout multiplied by 1000 to match the
      // seconds used here.
      BizUtility.getScheduler().submit(this.task, this.task.getTimeout() * 1000L);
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
      Date now = new Date();
      
      Calendar c = new GregorianCalendar();
      c.setTimeInMillis(now.getTime());
      
      if(preload >= 0)
        c.set(Calendar.SECOND, 60 -  preload % 60);
      else
        c.set(Calendar.SECOND, -preload % 60);
      
      // Adding a whole interval keeps each run at the same preload offset: with preload 10 and
      // interval 60, a run at 12:00:50 schedules the next at 12:01:50.
      c.add(Calendar.SECOND, interval);
      long delay = (c.getTime().getTime() - now.getTime()) / 1000;

      // The loaded window begins preload seconds ahead, so a run at 12:00:50 with preload 10 loads
      // from 12:01:00 and its tasks are queued before they fall due.
      start = now.getTime() / 1000  +  preload;
      // The next refresh is scheduled before the reload is submitted, so an exception from submit
      // cannot stop the cycle.
      executor.schedule(new Refresher(), delay, TimeUnit.SECONDS);
      
      logger.finer("Reload timer tasks from " + toString(start) + " and length " + interval + "  ...");
      BizUtility.getScheduler().submit(new Reloader(start), interval * 1000);
    }
  }
  
  /**
   * Keeps its own copy of the window start, so a later Refresher changing the outer start does not
   * affect a reload already queued.
   */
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
      List<TimerTask> tasks = factory.getTasks(start, interval);
      if(tasks == null)
        return null;
      
      long now = new Date().getTime() / 1000;
      for(TimerTask task : tasks)
      {
        long delay = task.getSchedule() - now;
        
        assert(delay > 0);
        
        // A task due this very second or earlier is only logged at debug level and never run; the
        // assert above trips only with assertions enabled.
        if(delay > 0)
          executor.schedule(new Executor(task), delay, TimeUnit.SECONDS);
        else
          TimerTaskTrigger.logger2.debug("Find timer task is expired !!!");
      }
      
      return null;
    }
    
  }
  
  private int preload;
  
  private int interval;
  
  public static LoggerWrapper logger2 = LoggerWrapper.getLogger("ttt");
  
}
