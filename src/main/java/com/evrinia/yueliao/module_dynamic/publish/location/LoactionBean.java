/*
 * Holds a list of places, each with a name, an address and a nested latitude/longitude pair.
 * LoactionResult and Location are both Parcelable. A result writes its Location through
 * writeParcelable, which calls Location's own writeToParcel. So in each class the Parcel
 * constructor has to read the fields in the exact order writeToParcel writes them. Everything else
 * is plain getters and setters with no checking.
 */
package com.evrinia.yueliao.module_dynamic.publish.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Places around a position, as the place search returns them. A chosen LoactionResult is passed
 * back to PublishActivity as a Parcelable under "LoactionResult", and its name and coordinates are
 * sent with the post.
 */
public class LoactionBean {
    /**
     * Starts as null and stays null until setResults is called or the parsed data fills it, so
     * callers must check before iterating.
     */
    private List<LoactionResult> results;

    public List<LoactionResult> getResults() {
        return results;
    }

    public void setResults(List<LoactionResult> results) {
        this.results = results;
    }

    public static class LoactionResult implements Parcelable {
        private String name;
        private String address;
        private Location location;

        public LoactionResult() {
        }

        /**
         * Reads name, address, then location, mirroring writeToParcel. Swapping any two reads
         * would put one field's bytes into another, or misread the nested Location.
         */
        protected LoactionResult(Parcel in) {
            name = in.readString();
            address = in.readString();
            // Location's class loader is passed so the nested Parcelable's CREATOR can be found
            // when the parcel is read back.
            location = in.readParcelable(Location.class.getClassLoader());
        }

        public static final Creator<LoactionResult> CREATOR = new Creator<LoactionResult>() {
            @Override
            public LoactionResult createFromParcel(Parcel in) {
                return new LoactionResult(in);
            }

            @Override
            public LoactionResult[] newArray(int size) {
                return new LoactionResult[size];
            }
        };

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation(Location location) {
            this.location = location;
        }

        @Override
        public int describeContents() {
            // Zero because the parcel holds only strings and doubles, with no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(address);
            // The incoming flags are passed on unchanged to the nested Location.
            dest.writeParcelable(location, flags);
        }
    }

    public static class Location implements Parcelable {
        /**
         * Both coordinates default to 0.0 when never set. Such a place still parcels and reads
         * back as (0.0, 0.0).
         */
        private double lat;
        private double lng;

        public Location() {
        }

        /**
         * Reads lat before lng, the same order writeToParcel writes them.
         */
        protected Location(Parcel in) {
            lat = in.readDouble();
            lng = in.readDouble();
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel in) {
                return new Location(in);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes lat then lng; the Parcel constructor above depends on this order.
            dest.writeDouble(lat);
            dest.writeDouble(lng);
        }
    }
}
