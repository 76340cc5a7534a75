package com.talnero.ads.base;

/**
 * An ad failure with its code, for example 1001 no fill, 1003 no layer for the unit, 1005 SDK not
 * initialized, 9003 no loader for the ad id, 9013 no ad of the asked type, 9015 nothing loaded,
 * 9019 ad type disabled.
 */
public class AdException extends Exception {
    public int code;

    public AdException(int code) {
        // With no message getMessage gives the code alone, e.g. "1005".
        this(code, null);
    }

    public AdException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * The code, with the network's text when there is one, e.g. "1001: No fill".
     */
    @Override
    public String getMessage() {
        String msg = super.getMessage();
        // Only the message gains the code; toString and the code field are unchanged.
        return msg == null ? String.valueOf(code) : code + ": " + msg;
    }
}
