package com.gs.framework;

/**
 * Turns the synchronous submit(A) into an async call. Each call is wrapped in an Adapter: the
 * scheduler runs it, and its events are forwarded to the caller.
 */
public abstract class AbstractAsyncModule<R, A, C extends Asyncher<R>> implements AsyncModule<R, A, C, Long> {
  protected String name;
  protected Scheduler<R> scheduler;
  
  private class Adapter implements AsyncCommand<R> {
    private A argument;
    private Asyncher<R> caller;
    
    public Adapter(A argument, Asyncher<R> caller) {
      this.argument = argument;
      this.caller = caller;
    }
    
    @Override
    public R run() throws CommandException {
      try {
        return submit(argument);
      } catch (ModuleException e) {
        throw new CommandException(e);
      }
    }

    @Override
    public void complete(R result) {
      caller.complete(result);
    }

    @Override
    public void exception(Throwable e) {
      caller.exception(e);
    }

    @Override
    public void timeout() {
      caller.timeout();
    }
  }
  
  public AbstractAsyncModule() {
  }
  
  /**
   * Constructor
   *
   * @param name Module's instance name
   * @throws ModuleConstructException
   */
  public AbstractAsyncModule(String name) throws ModuleConstructException {
    this();
    construct(name);
  }  

  /**
   * Implementation for getting scheduler. It calls once on {@link #construct(String)}.
   * 
   * @return scheduler object
   */
  protected abstract Scheduler<R> getScheduler();
  
  @Override
  public void construct(String name) throws ModuleConstructException {
    this.name = name;
    // Called once here, so construct must run before submit or cancel. The no-arg constructor
    // leaves the scheduler null.
    scheduler = getScheduler();
  }
  
  /**
   * Module deconstructor
   */
  @Override
  public final void deconstruct() {
    close();
  }
  
  @Override
  public String name() {
    return name;
  }
  
  /**
   * Virtual close method for overriding by delivered object
   */
  public void close() {
  }

  /**
   * Submit command via module with timeout
   * 
   * @param argument Command's argument
   * @param caller Caller that handle complete and exeption events
   * @param timeout Timeout
   */
  @Override
  public Long submit(A argument, C caller, long timeout) throws ModuleException {
    if (caller == null) {
      throw new IllegalArgumentException("The \"caller\" parameter can't be null");
    }
    if (timeout <= 0) {
      throw new IllegalArgumentException("The \"timeout\" parameter must be > 0");
    }
    // The returned key identifies this submission and is what cancel expects.
    return scheduler.submit(new Adapter(argument, caller), timeout);
  }

  @Override
  public boolean cancel(Long key) {
    // True only when the scheduler returns a non-null value for this key.
    if (scheduler.cancel(key) != null) {
      return true;
    }
    return false;
  }
}
