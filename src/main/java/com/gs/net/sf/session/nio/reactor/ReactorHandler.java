package com.gs.net.sf.session.nio.reactor;

/**
 * Handler type registered with a Reactor.
 */
public interface ReactorHandler {
}
