package com.lordatra.smi;

/**
 * A sponsored-data state change as handed to the SdStateChangeListener: the state, the reason
 * when it is not available, and the status code.
 */
public class SmiResult {

    private final SdState sdState;
    private final SdReason sdReason;
    private final int statusCode;

    public SmiResult(SdReason sdReason) {
        this(SdState.SD_NOT_AVAILABLE, sdReason, sdReason.getStatusCode());
    }

    public SmiResult(SdState sdState) {
        this(sdState, null, sdState.getStatusCode());
    }

    public SmiResult(SdState sdState, SdReason sdReason, int statusCode) {
        this.sdState = sdState;
        this.sdReason = sdReason;
        this.statusCode = statusCode;
    }

    public SdState getSdState() {
        return sdState;
    }

    public SdReason getSdReason() {
        return sdReason;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
