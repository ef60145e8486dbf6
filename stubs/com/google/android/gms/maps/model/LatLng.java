// Stand-in for Google Maps (com.google.android.gms.maps, a renderer that needs Google Play services on the device).
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
