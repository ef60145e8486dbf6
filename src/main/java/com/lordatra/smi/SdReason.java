package com.lordatra.smi;

/**
 * Why sponsored data is not available, with the status code the SDK reports for it. Codes 4 to 9
 * are the gateway states that SdMessages has texts for.
 */
public enum SdReason {
    SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE(4),
    SD_NOT_AVAILABLE_GW_HEALTH_CHECK_FAILURE(10),
    SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED(11),
    SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED(12);

    private final int statusCode;

    SdReason(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
