/*
 * Answers location questions with Android's LocationManager and Geocoder, and supplies a Picker
 * whose map is a plain FrameLayout. requestLatLng reads the last known location on the calling
 * thread. requestCityName and requestPlaceList each start a new thread for the blocking geocoder.
 * All three hand their answer to a listener posted through mainHandler, so results arrive on the
 * main thread. Success answers are typed Object, and callers cast them to a LatLng, a String or a
 * List of Place. The MapType set with setMapType only chooses the geocoder's locale.
 */
package com.evrinia.yueliao.module_base.funtion.map;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrinia.yueliao.module_base.ModuleBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Location and map access. No map SDK is part of the app, so the device's own location service
 * and geocoder answer, and the map view is a plain view that shows the marker. Every answer comes
 * back on the main thread, through the success or the error listener.
 */
public class MapUtil {

    /**
     * In this class the only effect of the type is the locale that getAddresses picks.
     */
    public enum MapType {
        BAIDU, GOOGLE
    }

    /**
     * Static and defaulting to BAIDU, so Locale.CHINA is used until setMapType(GOOGLE).
     */
    private static MapType sMapType = MapType.BAIDU;
    private static volatile MapUtil sInstance;

    /**
     * Every listener call is posted through this handler, which is bound to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MapUtil getInstance() {
        if (sInstance == null) {
            synchronized (MapUtil.class) {
                if (sInstance == null) {
                    sInstance = new MapUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * The map the user chose in the privacy settings.
     */
    public static void setMapType(MapType mapType) {
        sMapType = mapType;
    }

    /**
     * The last location the device knows, as a LatLng.
     */
    public void requestLatLng(OnSuccessListener successListener, OnErrorListener errorListener) {
        Location location = null;
        Throwable failure = null;
        try {
            LocationManager manager = (LocationManager) ModuleBase.getContext().getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                // Only enabled providers are asked, and the newest fix wins: a gps fix at time
                // 1000 and a network fix at time 2000 give the network one.
                for (String provider : manager.getProviders(true)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime())) {
                        location = last;
                    }
                }
            }
        } catch (SecurityException e) {
            failure = e;
        }
        if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // The result is posted even though it is already known, so the listener always runs
            // later on the main thread and never inside this call.
            mainHandler.post(() -> successListener.onSuccess(latLng));
        } else {
            // When no provider had a fix and nothing was thrown, the error is an
            // IllegalStateException.
            Throwable error = failure != null ? failure : new IllegalStateException("location unavailable");
            mainHandler.post(() -> errorListener.onError(error));
        }
    }

    /**
     * The city at latLng, as a String.
     */
    public void requestCityName(LatLng latLng, OnSuccessListener successListener, OnErrorListener errorListener) {
        // A new thread is started for each call, because Geocoder.getFromLocation blocks on I/O.
        new Thread(() -> {
            try {
                List<Address> addresses = getAddresses(latLng, 1);
                // An empty result or an empty locality becomes an error, so success always carries
                // a non-empty city.
                String city = addresses.isEmpty() ? null : addresses.get(0).getLocality();
                if (TextUtils.isEmpty(city)) {
                    throw new IllegalStateException("no city at " + latLng);
                }
                mainHandler.post(() -> successListener.onSuccess(city));
            } catch (Throwable e) {
                mainHandler.post(() -> errorListener.onError(e));
            }
        }).start();
    }

    /**
     * The places around latLng, as a List of Place, nearest first.
     */
    public void requestPlaceList(LatLng latLng, OnSuccessListener successListener, OnErrorListener errorListener) {
        new Thread(() -> {
            try {
                // At most 10 addresses are asked for, and their order is kept as the geocoder
                // returns them.
                List<Address> addresses = getAddresses(latLng, 10);
                List<Place> places = new ArrayList<>();
                for (Address address : addresses) {
                    // getMaxAddressLineIndex is -1 when there are no lines, and the address is
                    // null then.
                    String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
                    // The name falls back to the first address line, so it can be null when both
                    // are missing.
                    String name = !TextUtils.isEmpty(address.getFeatureName()) ? address.getFeatureName() : line;
                    places.add(new Place(name, line));
                }
                // An empty list is turned into an error, so the success listener never gets an
                // empty list.
                if (places.isEmpty()) {
                    throw new IllegalStateException("no place at " + latLng);
                }
                mainHandler.post(() -> successListener.onSuccess(places));
            } catch (Throwable e) {
                mainHandler.post(() -> errorListener.onError(e));
            }
        }).start();
    }

    private List<Address> getAddresses(LatLng latLng, int max) throws Exception {
        // isPresent is false when the device has no geocoder backend, and getFromLocation cannot
        // work then.
        if (!Geocoder.isPresent()) {
            throw new IllegalStateException("geocoder unavailable");
        }
        Locale locale = sMapType == MapType.GOOGLE ? Locale.getDefault() : Locale.CHINA;
        List<Address> addresses = new Geocoder(ModuleBase.getContext(), locale)
                .getFromLocation(latLng.getLatitude(), latLng.getLongitude(), max);
        // A null answer becomes an empty list so the callers can test isEmpty.
        return addresses == null ? new ArrayList<>() : addresses;
    }

    public Picker createPicker(Context context) {
        return new Picker(context);
    }

    public static class LatLng {
        private final double latitude;
        private final double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        @Override
        public String toString() {
            return latitude + "," + longitude;
        }
    }

    public static class Place {
        private final String name;
        private final String address;

        public Place(String name, String address) {
            this.name = name;
            this.address = address;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }
    }

    /**
     * The map of a picking screen: a view with the marker in its centre, looking at one location.
     */
    public static class Picker implements LifecycleObserver {
        private final Context context;
        private FrameLayout mapView;
        /**
         * Reads 0,0 until moveTo is called.
         */
        private LatLng current = new LatLng(0, 0);
        private MarkerListener markerListener;

        Picker(Context context) {
            this.context = context;
        }

        /**
         * Must run before addMarker, getMapView or snapshot, which all use mapView. Each call adds
         * a new view to the container.
         */
        public void attach(FrameLayout container, MapReadyCallback callback) {
            mapView = new FrameLayout(context);
            mapView.setBackgroundColor(Color.parseColor("#E8E4DA"));
            container.addView(mapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The callback is posted to the view, so onReady runs on the main thread after attach
            // has returned.
            mapView.post(callback::onReady);
        }

        public void addMarker(int iconRes, String tag) {
            ImageView marker = new ImageView(context);
            marker.setImageResource(iconRes);
            marker.setTag(tag);
            // Gravity.CENTER pins the marker to the middle of the view, and moveTo does not move
            // it.
            mapView.addView(marker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public void moveTo(LatLng latLng) {
            // Only stores the position, and nothing is redrawn.
            current = latLng;
        }

        public LatLng getCurrentLocation() {
            return current;
        }

        public View getMapView() {
            return mapView;
        }

        public void setMarkerListener(MarkerListener markerListener) {
            this.markerListener = markerListener;
        }

        /**
         * Draws the part of the map view inside boundary.
         */
        public void snapshot(Rect boundary, SnapshotCallback callback) {
            // Bitmap.createBitmap throws for a size of 0, so a view that is not laid out yet gives
            // a 1x1 image.
            int width = Math.max(1, mapView.getWidth());
            int height = Math.max(1, mapView.getHeight());
            Bitmap whole = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mapView.draw(new Canvas(whole));
            Rect clip = new Rect(boundary);
            // The boundary is clipped to the view, and falls back to the whole view when they do
            // not overlap. For example, a 100x80 view with boundary (50,50,200,200) gives
            // (50,50,100,80), a 50x30 image.
            if (!clip.intersect(0, 0, width, height)) {
                clip.set(0, 0, width, height);
            }
            Bitmap part = Bitmap.createBitmap(whole, clip.left, clip.top, clip.width(), clip.height());
            // The callback runs at once on the calling thread.
            callback.onSnapshot(part);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void destroy() {
            // The view is removed from its container and the fields are cleared, so attach must
            // run again before the picker is used.
            if (mapView != null && mapView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mapView.getParent()).removeView(mapView);
            }
            mapView = null;
            markerListener = null;
        }
    }

    public interface OnSuccessListener {
        /**
         * The type of o depends on the request: LatLng, String or a List of Place.
         */
        void onSuccess(Object o);
    }

    public interface OnErrorListener {
        void onError(Throwable throwable);
    }

    public interface MapReadyCallback {
        void onReady();
    }

    public interface SnapshotCallback {
        void onSnapshot(Bitmap bitmap);
    }

    /**
     * Where the marker points while the map moves under it.
     */
    public static class MarkerEvent {
        /**
         * A public mutable field; it is null until set.
         */
        public LatLng marker;
    }

    public interface MarkerListener {
        void onCameraMove(MarkerEvent event);

        void onCameraStart(MarkerEvent event);

        void onCameraEnd(MarkerEvent event);
    }
}
