package com.gs.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base Application class
 *
 * @param <R> Module's result
 * @param <T> Module
 */
public abstract class Application<R, T extends Module> {
  /**
   * Modules are kept in bins keyed by type string, and get hands them out round-robin within a
   * bin.
   */
  private Configurator context;
  private Scheduler<R> scheduler;
  private ConcurrentMap<String, List<T>> modules;
  private ConcurrentMap<String, AtomicInteger> indexes;
  
  /**
   * Context property getter
   * 
   * @return Application context
   */
  public Configurator getConfigurator() {
    return context;
  }
  
  /**
   * Scheduler property getter
   * 
   * @return Application scheduler
   */
  public Scheduler<R> getScheduler() {
    return scheduler;
  }
  
  /**
   * Constructor
   * 
   * @param context Application context
   */
  public Application(Configurator context) {
    assert context != null;
    this.context = context;
    modules = new ConcurrentHashMap<String, List<T>>();
    indexes = new ConcurrentHashMap<String, AtomicInteger>();
  }

  /**
   * Return list of modules names
   * @return Names list
   */
  protected abstract String[] getModules();
  
  /**
   * Implementation for getting module type property
   * 
   * @param name Module name
   * @return Module type
   */
  protected abstract String getModuleType(String name);
  
  /**
   * Implementation for getting module class property
   * 
   * @param name Module name
   * @return Module class name
   */
  protected abstract String getModuleClass(String name);
  
  /**
   * Implementation for getting executor pool size
   * 
   * @return Executor pool size
   */
  protected abstract int getExecutorPool();

  /**
   * Implementation for getting scheduler pool size
   * 
   * @return Scheduler pool size
   */
  protected abstract int getSchedulerPool();
  
  /**
   * Application runner with modules load to bins by types and scheduler construct
   * 
   * @throws ModuleConstructException
   */
  public void run() throws ModuleConstructException {
    // Built before any module loads, so getScheduler is non-null even if a later module fails to
    // load.
    scheduler = new Scheduler<R>(getSchedulerPool(), getExecutorPool());
    try {
      for (String name : getModules()) {
        // Module load
        String className = getModuleClass(name);
        // A null class or type aborts the whole run; modules inserted before it stay in their
        // bins.
        if (className == null) {
          throw new NullPointerException("Module class name can't be null");
        }
        String type = getModuleType(name);
        if (type == null) {
          throw new NullPointerException("Module type can't be null");
        }
        @SuppressWarnings("unchecked")
        T module = (T) Creator.create(className);
        assert module != null;
        // construct runs before insert, so a module whose construct throws is never reachable
        // through get.
        module.construct(name);
        insert(type, module);
      }
    } catch (CreatorException e) {
      throw new ModuleConstructException(e);
    }
  }
    
  public T get(String type) throws NoSuchModuleException {
    List<T> ms = modules.get(type);
    if (ms != null) {
      // One ever-growing counter per type. Example: counter 5 with two modules gives 5 % 2 = 1,
      // the second module; floorMod keeps the index in range once the counter wraps negative.
      int index = indexes.get(type).getAndIncrement();
      T module;
      synchronized (ms) {        
        if (ms.isEmpty()) {
          throw new NoSuchModuleException(type);
        }
        module = ms.get(Math.floorMod(index, ms.size()));
      }
      return module;
    }
    throw new NoSuchModuleException(type);
  }
  
  public void remove(String type, T module) {
    List<T> ms = modules.get(type);
    if (ms != null) {
      synchronized (ms) {
        // Matches by equals; the bin and its counter stay even when the list becomes empty.
        ms.remove(module);
      }
    }
  }

  private List<T> get_i(String type) {
    List<T> ms = modules.get(type);
    if (ms == null) {
      ms = new ArrayList<T>();
      AtomicInteger index = new AtomicInteger(0);
      
      // The counter is registered before the list, so get, which only checks the list, always
      // finds a counter.
      indexes.putIfAbsent(type, index);
      modules.putIfAbsent(type, ms);
      // Re-read after putIfAbsent so concurrent callers for a new type all share one list.
      ms = modules.get(type);
    }
    return ms;
  }
  
  public void insert(String type, T module) {
    assert type != null && module != null;
    List<T> ms = get_i(type);
    synchronized (ms) {      
      ms.add(module);
    }
  }
  
  /**
   * Replaces the first module with the same name, otherwise appends; the replacement lands at the
   * end, shifting round-robin order.
   */
  public void insert(String type, String name, T module) {
    assert type != null && name != null && module != null;
    List<T> ms = get_i(type);
    synchronized (ms) {
      for (T x : ms) {
        if (x.name().equals(name)) {
          // Breaking right after the removal keeps the for-each iterator from throwing
          // ConcurrentModificationException.
          ms.remove(x);
          break;
        }
      }
      ms.add(module);
    }
  }
}
