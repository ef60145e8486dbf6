package com.lordatra.smi;

/**
 * Whether sponsored data is available to the app, with the status code the SDK reports for it.
 */
public enum SdState {
    SD_AVAILABLE(1),
    SD_NOT_AVAILABLE(2),
    WIFI(3);

    private final int statusCode;

    SdState(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
