package com.lordatra.dexpack;

/**
 * The last known position: first value latitude, second value longitude.
 */
public final class LocationHolder {

    private static LocationHolder instance;

    private double firstValue;
    private double secondValue;

    private LocationHolder() {
    }

    public static synchronized LocationHolder getInstance() {
        if (instance == null) {
            instance = new LocationHolder();
        }
        return instance;
    }

    public double getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(double firstValue) {
        this.firstValue = firstValue;
    }

    public double getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(double secondValue) {
        this.secondValue = secondValue;
    }
}
