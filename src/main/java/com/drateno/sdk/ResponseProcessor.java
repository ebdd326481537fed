/*
 * Pluggable parser, called at most once for each processor a response is given.
 */
package com.drateno.sdk;

/**
 * Turns a server answer into the object Yodo1SDKResponse.getParseObj() returns.
 */
public interface ResponseProcessor {
    Object getProcessedData(Yodo1SDKResponse response);
}
