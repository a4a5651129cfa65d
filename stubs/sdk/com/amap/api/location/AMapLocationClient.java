/*
 * Stand-in for AMap's AMapLocationClient (com.amap.api.location). AMap's location service is a device
 * service backed by its own servers; this stand-in reports the platform LocationManager's last known
 * location (GPS, then network, then passive) through the listener on the main thread, with the address
 * from the platform Geocoder when it has one. With no known location it reports error code 13.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Locates once, on the calling thread, so a slow Geocoder lookup blocks that thread, and posts
     * a single result to the listener. AMap keeps sending updates until stopLocation unless
     * once-location is set, but this stub never repeats, whatever the option says.
     */
    public void startLocation() {
        final AMapLocation location = locate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    /**
     * Here this only drops a result that has not been delivered yet, since no updates are running.
     */
    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location known = null;
        for (String provider : PROVIDERS) {
            try {
                known = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                known = null;
            }
            if (known != null) {
                break;
            }
        }
        if (known == null) {
            AMapLocation failure = new AMapLocation(LocationManager.PASSIVE_PROVIDER);
            failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
            failure.setErrorInfo("no known location");
            return failure;
        }
        AMapLocation location = new AMapLocation(known);
        location.setLocationType(LocationManager.GPS_PROVIDER.equals(known.getProvider()) ? 1 : 5);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(known.getLatitude(), known.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    location.setAddress(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
                    location.setCountry(address.getCountryName());
                    location.setProvince(address.getAdminArea());
                    location.setCity(address.getLocality());
                    location.setDistrict(address.getSubLocality());
                    location.setStreet(address.getThoroughfare());
                    location.setStreetNum(address.getSubThoroughfare());
                    location.setAdCode(address.getPostalCode());
                }
            } catch (IOException e) {
                // no address: the location itself is still reported
            }
        }
        return location;
    }
}
