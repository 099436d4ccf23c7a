package com.gs.framework;

/**
 * Asynchronous command interface
 *
 * @param <T> Execution result
 */
public interface AsyncCommand<T> extends Command<T>, Asyncher<T> {
}
