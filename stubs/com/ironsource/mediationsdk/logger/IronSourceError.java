/* Stand-in for the IronSource mediation SDK (only the members this project calls; see IronSource.java). */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /** stand-in code for a request that names no placement */
    public static final int ERROR_CODE_EMPTY_PLACEMENT = 510;
    /** stand-in code for a show with no loaded ad */
    public static final int ERROR_CODE_NOT_LOADED = 520;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
