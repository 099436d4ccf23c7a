package com.gs.framework;

import com.gs.rpc.Argument;
import com.gs.rpc.Channel;
import com.gs.rpc.ChannelException;
import com.gs.rpc.ChannelFactory;
import com.gs.rpc.Handler;
import com.gs.rpc.HandlerException;
import com.gs.rpc.Result;
import com.gs.rpc.URLException;

import org.apache.commons.lang3.StringUtils;

/**
 * Inner Channel interface adapter
 *
 * @param <R>
 * @param <A>
 */
public abstract class ChannelModule<R extends Result, A extends Argument> implements Handler, Module<R, A> {
  /**
   * Adapts a Channel from the factory into a Module. The module passes itself as the Handler when
   * the channel is allocated.
   */
  protected String name;
  protected Channel channel;
  protected ChannelFactory factory;
  
  public ChannelModule() {
  }
  
  /**
   * Constructor
   * 
   * @param name Module's name
   * @param url Channel's url
   * @throws ModuleConstructException
   */
  public ChannelModule(String name, String url) throws ModuleConstructException {
    this.name = name;
    construct_i(url);
  }
  
  /**
   * Specialized construct method
   * 
   * @param url Channel's url
   * @throws ModuleConstructException
   */
  private void construct_i(String url) throws ModuleConstructException {
    // The assert only runs with -ea; the explicit check below always applies.
    assert !StringUtils.isBlank(url);
    if (StringUtils.isBlank(url)) {
      throw new ModuleConstructException(String.format("Channel(%s) url can't be null", name));
    }
    
    try {
      // Kept in a field because deconstruct must free the channel through the same factory.
      factory = getChannelFactory();
      assert factory != null;
      if (factory == null) {
        throw new ModuleConstructException(String.format("Channel(%s) factory can't be null", name));
      }
      channel = factory.alloc(url, this);
    } catch (ChannelException e) {
      throw new ModuleConstructException(e);
    } catch (URLException e) {
      throw new ModuleConstructException(e);
    }
  }
  
  /**
   * Implementation for getting channel url. This method calls once on {@link #construct(String)}.
   * 
   * @return string url to channel resource
   */
  protected String getChannelUrl() {
    // The default null makes construct(String) fail with ModuleConstructException unless a
    // subclass overrides this.
    return null;
  }
  
  /**
   * Implementation for retrieving channel factory. This method calls once on {@link #construct(String)}.
   * 
   * @return channel factory instance
   */
  protected abstract ChannelFactory getChannelFactory();

  @Override
  public void construct(String name) throws ModuleConstructException {
    this.name = name;
    construct_i(getChannelUrl());
  }
  
  @Override
  public void deconstruct() {
    try {
      // Free failures are ignored and the field is not cleared, so a second deconstruct frees
      // again.
      if (channel != null) {
        factory.free(channel);
      }
    } catch (ChannelException e) {
    }
  }
  
  @Override
  public String name() {
    return name;
  }

  @SuppressWarnings("unchecked")
  @Override
  public R submit(A argument) throws ModuleException {
    try {
      // Needs construct or the two-arg constructor first, since channel is null otherwise. The
      // unchecked cast only checks against Result.
      return (R) channel.invoke(argument);
    } catch (ChannelException e) {
      throw new ModuleException(e);
    } catch (HandlerException e) {
      throw new ModuleException(e);
    }
  }
}
