package com.evrinia.yueliao.module_base.funtion.map;

import android.content.Context;

/**
 * Keeps the last known location of the device: latitude and longitude (0 while unknown), the
 * city and the address of that place. It looks them up once created and again on
 * requestLocation.
 */
public class BdLocationUtil {

    private double latitude;
    private double longitude;
    private String cityName;
    private String address;
    private boolean locationUpdate;
    private boolean released;

    public BdLocationUtil(Context context) {
        requestLocation();
    }

    /**
     * Asks for the device's location, then for the city and the address there.
     */
    public void requestLocation() {
        released = false;
        MapUtil.getInstance().requestLatLng(o -> {
            if (released) {
                return;
            }
            MapUtil.LatLng latLng = (MapUtil.LatLng) o;
            latitude = latLng.getLatitude();
            longitude = latLng.getLongitude();
            locationUpdate = true;
            MapUtil.getInstance().requestCityName(latLng, name -> {
                if (!released) {
                    cityName = (String) name;
                }
            }, e -> {
            });
            MapUtil.getInstance().requestPlaceList(latLng, places -> {
                java.util.List<?> list = (java.util.List<?>) places;
                if (!released && !list.isEmpty()) {
                    address = ((MapUtil.Place) list.get(0)).getAddress();
                }
            }, e -> {
            });
        }, e -> {
        });
    }

    /**
     * True once a location was found.
     */
    public boolean isLocationUpdate() {
        return locationUpdate;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The city found, or null while none is known.
     */
    public String getCityName() {
        return cityName;
    }

    /**
     * The address found, or null while none is known.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Stops taking answers of the lookup.
     */
    public void release() {
        released = true;
    }
}
