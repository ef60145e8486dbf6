// Stand-in for play-services-fitness com.google.android.gms.fitness.data.Value (not served by Maven Central):
// the value of one field of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final int format;
    private final Number value;

    Value(int format, Number value) {
        this.format = format;
        this.value = value;
    }

    /** The number as text: "1234" for a whole-number field, "812.5" for a decimal one. */
    @Override
    public String toString() {
        return format == Field.FORMAT_FLOAT ? Float.toString(value.floatValue()) : Integer.toString(value.intValue());
    }
}
