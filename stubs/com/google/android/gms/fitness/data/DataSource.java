// Stand-in for play-services-fitness com.google.android.gms.fitness.data.DataSource (not served by Maven
// Central): where a data point came from, named by its stream identifier.
package com.google.android.gms.fitness.data;

public final class DataSource {
    private final String streamIdentifier;

    DataSource(String streamIdentifier) {
        this.streamIdentifier = streamIdentifier;
    }

    public String getStreamIdentifier() {
        return streamIdentifier;
    }
}
