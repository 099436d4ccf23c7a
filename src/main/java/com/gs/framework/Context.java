package com.gs.framework;

/**
 * Lookup of module names, class names and per-module properties, all keyed by module name.
 */
public interface Context {
  /**
   * Return list of modules names
   * @return Names list
   */
  String[] getModules();
  
  /**
   * Return module class name
   * @param name Module name
   * @return Class name
   */
  String getModuleClass(String name);
  
  /**
   * Return property by module's name and property key
   * @param name Module name
   * @param property Property key
   * @return Property value
   */
  String getModuleProperty(String name, String property);
}
