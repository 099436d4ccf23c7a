package com.gs.framework;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Property context interface
 *
 */
public abstract class Configurator {
  /**
   * Cache of category to module to property to value, filled lazily from read.
   */
  private ConcurrentMap<String, ConcurrentMap<String, ConcurrentMap<String, String>>> properties;

  /**
   * Constructor
   */
  protected Configurator() {
    properties = new ConcurrentHashMap<String, ConcurrentMap<String, ConcurrentMap<String, String>>>();
  }

  /**
   * Virtual method for properties loading
   * 
   * @param category Section of property categories (e.g. logger, module types)
   * @param module Section of modules (e.g System, module names)
   * @param property Property name
   * @return Read property
   * @throws ConfiguratorException
   */
  protected abstract String read(String category, String module, String property) throws ConfiguratorException;

  /**
   * Get property by category, module and property names
   * 
   * @param category Section of property categories (e.g. logger, module types)
   * @param module Section of modules (e.g "System", module names)
   * @param property Property name
   * @return Read property
   * @throws ConfiguratorException
   */
  public String getProperty(String category, String module, String property) throws ConfiguratorException {
    assert category != null;
    assert property != null;
    
    ConcurrentMap<String, ConcurrentMap<String, String>> ctg = properties.get(category);
    if (ctg == null) {
      ctg = new ConcurrentHashMap<String, ConcurrentMap<String, String>>();
      properties.putIfAbsent(category, ctg);
      // Re-read after putIfAbsent so concurrent callers share one map.
      ctg = properties.get(category);
    }
    
    String module_ = module;
    // A null module is cached under the category name, but read still receives the null.
    if (module_ == null) {
      module_ = category;
    }
    
    ConcurrentMap<String, String> prop = ctg.get(module_);
    if (prop == null) {
      prop = new ConcurrentHashMap<String, String>();
      ctg.putIfAbsent(module_, prop);
      prop = ctg.get(module_);
    }

    String value = prop.get(property);
    if (value == null) {
      value = read(category, module, property);
      // Null results are not cached, so a missing property calls read on every lookup.
      if (value != null) {
        prop.putIfAbsent(property, value);
      }
    }

    return value;
  }
}
