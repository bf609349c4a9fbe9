package com.mimedex.lefan.datastore.core;

/**
 * A whole server response: "ok", the server's "message", and "data", which Gson leaves as a
 * generic Map, List or primitive since its shape depends on the call.
 */
public class APIResult {

    /**
     * Gson leaves a missing "ok" as false, so such a response counts as failed.
     */
    private boolean ok;

    private String message;

    /**
     * This is null when the response has no "data".
     */
    private Object data;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
