// Stand-in for the AMap location SDK (com.amap.api.location), a location service with its own server that is
// not served here; written from this project's callers. One location result: a fix with its address, or an
// error code without one.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

import java.util.function.Function;

public class AMapLocation {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_NO_FIX = 1;

    private final int errorCode;
    private final Location fix;
    private final Address address;

    AMapLocation(int errorCode, Location fix, Address address) {
        this.errorCode = errorCode;
        this.fix = fix;
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return fix == null ? 0 : fix.getLatitude();
    }

    public double getLongitude() {
        return fix == null ? 0 : fix.getLongitude();
    }

    /** One part of the address, "" where there is none. */
    private String part(Function<Address, String> part) {
        // Address parts come from Android's Geocoder, so a device whose Geocoder finds nothing
        // gives "" for every part. The real SDK fills them from AMap's own reverse geocoding.
        String value = address == null ? null : part.apply(address);
        return value == null ? "" : value;
    }

    public String getCountry() {
        return part(Address::getCountryName);
    }

    public String getProvince() {
        return part(Address::getAdminArea);
    }

    public String getCity() {
        return part(Address::getLocality);
    }

    /** Geocoder has no city code; its postal code is the nearest it has. */
    public String getCityCode() {
        return part(Address::getPostalCode);
    }

    public String getDistrict() {
        return part(Address::getSubLocality);
    }

    public String getStreet() {
        return part(Address::getThoroughfare);
    }

    public String getStreetNum() {
        return part(Address::getSubThoroughfare);
    }

    public String getPoiName() {
        return part(Address::getFeatureName);
    }
}
