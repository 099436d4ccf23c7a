/*
 * Reloads timer tasks from a TimerTaskFactory every interval seconds on a grid anchored to a time
 * of day given as "HH:mm:ss", and fires each task at its scheduled epoch second. A
 * self-rescheduling Refresher on a single-thread executor submits a Reloader to BizUtility's
 * scheduler. The Reloader queues each future task back on that executor as an Executor, which
 * submits the task to BizUtility's scheduler with its timeout multiplied by 1000. Each day the
 * grid restarts at the anchor time.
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

public class TimerTaskTrigger2
{
  private java.util.logging.Logger logger = java.util.logging.Logger.getLogger(TimerTaskTrigger2.class.getCanonicalName());
  private TimerTaskFactory factory;
  private long start;
  private ScheduledExecutorService executor;
  
  /**
   * Anchor time of day parsed from the start string; every Refresher run rebuilds today's anchor
   * from these three fields.
   */
  private int hour;
  private int minute;
  private int second;
    
  private int interval;
  
  public static LoggerWrapper logger2 = LoggerWrapper.getLogger("ttt");
  
  public TimerTaskTrigger2(TimerTaskFactory factory, String start, int interval)
  {
    // Only the first colon's position is asserted, and only with assertions enabled; fewer than
    // three parts fail on the array index, non-digits in parseInt.
    assert(start.indexOf(":") == 2);
    String[] ss=start.split(":");
    this.hour = Integer.parseInt(ss[0]);
    this.minute = Integer.parseInt(ss[1]);
    this.second = Integer.parseInt(ss[2]);
    this.factory = factory;
    this.interval = interval;
    this.executor = Executors.newSingleThreadScheduledExecutor();
    
    Date now = new Date();
    Calendar c = new GregorianCalendar();
    c.setTimeInMillis(now.getTime());
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE,minute);
    c.set(Calendar.SECOND, second);
    
    // step forward by whole intervals until the start time is not in the past
    long delay = (c.getTime().getTime() - now.getTime()) / 1000;
    // With start 08:00:00, interval 3600 and now 10:30:00, delay goes -9000, -5400, -1800, 1800,
    // so the first refresh is 11:00:00; an anchor still ahead today is used as is.
    while(delay<0){
    	delay+=interval;
		// The calendar is advanced only for the printed time; the schedule itself uses delay.
		c.add(Calendar.SECOND, interval);
    }
    System.out.println("first time====="+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
    this.executor.schedule(new Refresher(), delay, TimeUnit.SECONDS);
  }
  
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
      c.set(Calendar.HOUR_OF_DAY,hour);
      c.set(Calendar.MINUTE,minute);
      c.set(Calendar.SECOND, second);
      // Refreshes go on every interval from the last anchor, and today's anchor starts them
      // afresh. With start 08:00:00 and interval 3600, the refresh after 23:00:00 is at 00:00:00.
      Date anchor = c.getTime();
      // While today's anchor is still ahead, stepping starts from yesterday's anchor, so the grid
      // carries on from the previous day.
      if(anchor.after(now))
        c.add(Calendar.DATE, -1);
      long delay = (c.getTime().getTime() - now.getTime()) / 1000;
      // The test is strict so a refresh landing exactly on a grid point moves one interval on
      // instead of rescheduling itself with delay 0.
      while(delay<=0){
      	delay+=interval;
  		c.add(Calendar.SECOND, interval);
      }
      // With start 08:00:00, interval 25200 and a run at 06:00:00, stepping from yesterday's 08:00
      // reaches 12:00:00, past today's anchor, so the next refresh becomes 08:00:00 with delay
      // 7200. After that come 15:00, 22:00 and 05:00 the next day.
      if(anchor.after(now) && c.getTime().after(anchor)){
        c.setTime(anchor);
        delay = (anchor.getTime() - now.getTime()) / 1000;
      }
      System.out.println("next time====="+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()));
      executor.schedule(new Refresher(), delay, TimeUnit.SECONDS);
      // No preload here: the loaded window starts at the refresh time itself.
      start = now.getTime() / 1000;
      
      logger.finer("Reload timer tasks from " + toString(start) + " and length " + interval + "  ...");
      // Submitted after the next refresh is already scheduled, so an exception from submit cannot
      // break the cycle.
      BizUtility.getScheduler().submit(new Reloader(start), interval * 1000);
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
      List<TimerTask> tasks = factory.getTasks(start, interval);
      if(tasks == null)
        return null;
      
      long now = new Date().getTime() / 1000;
      for(TimerTask task : tasks)
      {
        long delay = task.getSchedule() - now;
        
        // A task due now or earlier is only logged at debug level and never run; the assert
        // matters only with assertions enabled.
        assert(delay > 0);
        
        if(delay > 0)
          executor.schedule(new Executor(task), delay, TimeUnit.SECONDS);
        else
          TimerTaskTrigger2.logger2.debug("Find timer task is expired !!!");
      }
      
      return null;
    }
    
  }
  
}
