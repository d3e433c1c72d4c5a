/*
 * Checks the gps message against the location permission. The game asks for fine location with
 * request code 200, and a gps request waits for the answer to that request. Each answer makes the
 * location client report, so a fix set between two answers comes back as the second gps result.
 */
package com.draneren.qkds.vivo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LocationTest extends GameTestBase {

    @Test
    public void gpsSendsTheFixFoundAfterThePermissionAnswer() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[4]);
        // new int[] is all zeros, which is PackageManager.PERMISSION_GRANTED, for every permission
        // asked.
        int[] denied = new int[request.requestedPermissions.length];

        activity.OnPostMessage("gps", "", "gps");
        assertEquals("", result("gps"));
        // No last known fix exists yet, so this answer gives the single gps result counted below.
        activity.onRequestPermissionsResult(200, request.requestedPermissions, denied);
        answered("gps");
        assertEquals(1, Cocos2dxHelper.postResults.stream().filter(r -> r[0].equals("gps")).count());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        // Two coordinates followed by eight empty address fields make up the expected second
        // answer.
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        activity.onRequestPermissionsResult(200, request.requestedPermissions, denied);

        // This device's Geocoder knows no address.
        assertEquals("31.23,121.47,,,,,,,,", result("gps", 2));
    }
}
