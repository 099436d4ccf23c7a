/*
 * Creates instances by class name through reflection. Each loaded Class is cached in a static map
 * shared by all calls and threads.
 */
package com.gs.framework;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Utility for creating instances by class name
 *
 */
public class Creator {
  private static ConcurrentMap<String, Class> classes = new ConcurrentHashMap<String, Class>(); 
  
  /**
   * Instance creator by class name
   * 
   * @param className Class name
   * @return Instance of class
   * @throws CreatorException
   */
  @SuppressWarnings("unchecked")
  public static <T> T create(String className) throws CreatorException {
    assert className != null;
    // A null name fails with NullPointerException rather than CreatorException.
    if (className == null) {
      throw new NullPointerException();
    }
    
    try {
      Class c = classes.get(className);
      if (c == null) {
        c = Class.forName(className);
        assert c != null;
        
        // putIfAbsent followed by get makes concurrent first loads of the same name settle on one
        // cached Class.
        classes.putIfAbsent(className, c);
        c = classes.get(className);
      }
      
      // Calls the no-argument constructor; any failure, including an error it throws, surfaces as
      // CreatorException.
      return (T) c.newInstance();
    } catch (ClassNotFoundException e) {
      throw new CreatorException(e);
    } catch (IllegalAccessException e) {
      throw new CreatorException(e);
    } catch (InstantiationException e) {
      throw new CreatorException(e);
    } catch (Throwable e) {
      throw new CreatorException(e);
    }
  }
}
