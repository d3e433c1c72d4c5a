// Stand-in for the AMap location SDK (com.amap.api.location), a location service with its own server that is
// not served here; written from this project's callers.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
