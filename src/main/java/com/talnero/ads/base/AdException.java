package com.talnero.ads.base;

/**
 * An ad failure with its code, for example 1001 no fill, 1003 no layer for the unit, 1005 SDK not
 * initialized, 9003 no loader for the ad id, 9013 no ad of the asked type, 9015 nothing loaded,
 * 9019 ad type disabled.
 */
public class AdException extends Exception {
    public int code;

    public AdException(int code) {
        this(code, null);
    }

    public AdException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    /**
     * The code with the network's text, or with the code's meaning when there is none, e.g.
     * "9015: ad not loaded".
     */
    @Override
    public String getMessage() {
        String msg = super.getMessage();
        return code + ": " + (msg != null ? msg : describe(code));
    }

    public static String describe(int code) {
        switch (code) {
            case 1000:
                return "network error";
            case 1001:
                return "no fill";
            case 1003:
                return "no layer config for the unit";
            case 1005:
                return "ad sdk not initialized";
            case 9003:
                return "no loader for the ad id";
            case 9013:
                return "no ad of the asked type";
            case 9014:
                return "ad is null";
            case 9015:
                return "ad not loaded";
            case 9019:
                return "ad type disabled";
            default:
                return "error";
        }
    }
}
