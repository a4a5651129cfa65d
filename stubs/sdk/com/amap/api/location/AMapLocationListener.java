/*
 * Stand-in for AMap's location listener (com.amap.api.location). The AMap service is a device's location
 * service that needs its own servers; see AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
