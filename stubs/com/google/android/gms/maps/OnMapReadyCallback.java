// Stand-in for Google Maps (com.google.android.gms.maps, a renderer that needs Google Play services on the device).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
