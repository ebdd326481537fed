/*
 * Mutable result holder that the request code fills in and listeners read. The type and the
 * initial success flag come from the constructor; the error code, message and JSON are set
 * afterwards. The processor runs lazily and its result is cached, so a listener that never calls
 * getParseObj never pays for parsing.
 */
package com.drateno.sdk;

import org.json.JSONObject;

/**
 * The outcome of one request: its type, success, the server's error code and message, the JSON
 * answer and the object the request's processor makes of it.
 */
public class Yodo1SDKResponse {

    private int requestType;
    private boolean success;
    private int errorCode;
    private String message;
    private JSONObject response;
    private ResponseProcessor dataParse;
    private Object parseObj;
    /**
     * Kept separate from parseObj so that a processor returning null is still called only once.
     */
    private boolean parsed;

    public Yodo1SDKResponse(int requestType, boolean success) {
        this.requestType = requestType;
        this.success = success;
    }

    public int getRequestType() {
        return requestType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 0 on success; 10101 when the server could not be reached; otherwise the server's code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The server's message, or the whole body when the answer is not a JSON object.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * The answer's JSON object; null when the answer was not JSON or never came.
     */
    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public void setDataParse(ResponseProcessor dataParse) {
        this.dataParse = dataParse;
        // Replacing the processor drops any cached result, so the next getParseObj runs the new
        // processor.
        this.parsed = false;
        this.parseObj = null;
    }

    /**
     * What the processor makes of this response, computed on the first call; null without a
     * processor.
     */
    public Object getParseObj() {
        // setResponse does not clear the cache, so the JSON must be in place before the first
        // getParseObj. A later setResponse leaves the old parsed object in place.
        if (!parsed && dataParse != null) {
            parseObj = dataParse.getProcessedData(this);
            parsed = true;
        }
        return parseObj;
    }
}
