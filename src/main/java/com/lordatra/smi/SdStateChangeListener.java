package com.lordatra.smi;

/**
 * Receives the sponsored-data state whenever the SDK reports one (implemented by the app's
 * Application class).
 */
public interface SdStateChangeListener {
    void onChange(SmiResult smiResult);
}
