package com.gs.telnet;

/**
 * Marker for the telnet service's constant holders.
 */
public interface TelnetServiceConstants {
}
