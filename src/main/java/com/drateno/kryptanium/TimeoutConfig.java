/*
 * Mutable global timeout; 300000 milliseconds is five minutes.
 */
package com.drateno.kryptanium;

public class TimeoutConfig {
    public static long timeoutMillis = 300000L;
}
