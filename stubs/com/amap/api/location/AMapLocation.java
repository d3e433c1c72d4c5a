// Stand-in for the AMap location SDK (com.amap.api.location), a location service with its own server that is
// not served here; written from this project's callers. One location result: a fix with its address, or an
// error code without one.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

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

    private String field(String value) {
        return value == null ? "" : value;
    }

    public String getCountry() {
        return address == null ? "" : field(address.getCountryName());
    }

    public String getProvince() {
        return address == null ? "" : field(address.getAdminArea());
    }

    public String getCity() {
        return address == null ? "" : field(address.getLocality());
    }

    /** Geocoder has no city code; its postal code is the nearest it has. */
    public String getCityCode() {
        return address == null ? "" : field(address.getPostalCode());
    }

    public String getDistrict() {
        return address == null ? "" : field(address.getSubLocality());
    }

    public String getStreet() {
        return address == null ? "" : field(address.getThoroughfare());
    }

    public String getStreetNum() {
        return address == null ? "" : field(address.getSubThoroughfare());
    }

    public String getPoiName() {
        return address == null ? "" : field(address.getFeatureName());
    }
}
