/*
 * Holds a city's names, code and ranking weight plus an optional location, and can be passed
 * through a Parcel. Ordering uses weight alone, highest first, while equality and hashing use
 * cityCode alone. As a result, two cities with equal weight compare as 0 without being equal.
 */
package com.sina.weibocamera.common.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 城市信息
 */

public class City implements Parcelable, Comparable<City> {
    public String mainName;
    public String subName;
    public String subMainName;
    public String cityCode;
    public String district;
    /**
     * Defaults to TYPE_KEY_2_PART; the class itself never reads type.
     */
    public int type = TYPE_KEY_2_PART;
    public int weight = 0;

    //location info
    public String mAddress;
    /**
     * Both coordinates start at LOCATION_INVALID_VALUE and keep it until a location is assigned.
     */
    public double latitude = LOCATION_INVALID_VALUE;
    public double longitude = LOCATION_INVALID_VALUE;
    public static final double LOCATION_INVALID_VALUE = -1.0d;

    /**
     * Required by the Parcelable contract; Parcel uses it to rebuild City instances and arrays.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * without the other shifts every value that follows.
     */
    private City(Parcel in) {
        mainName = in.readString();
        subName = in.readString();
        subMainName = in.readString();
        cityCode = in.readString();
        district = in.readString();
        type = in.readInt();
        weight = in.readInt();
        latitude = in.readDouble();
        longitude = in.readDouble();
        mAddress = in.readString();
    }

    public City() {
    }

    public static final int TYPE_KEY_2_PART = 0;
    public static final int TYPE_KEY_1_PART = 1;

    @Override
    public String toString() {
        return "City{" +
                "mainName='" + mainName + '\'' +
                ", subName='" + subName + '\'' +
                ", subMainName='" + subMainName + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", district='" + district + '\'' +
                ", type=" + type +
                ", weight=" + weight +
                ", mAddress='" + mAddress + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    @Override
    public int compareTo(City o) {
        // Sorts descending by weight: a city of weight 5 compared with one of weight 3 gives -1,
        // so the weight-5 city comes first.
        if (weight > o.weight)
            return -1;
        if (weight == o.weight)
            return 0;
        return 1;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mainName);
        dest.writeString(subName);
        dest.writeString(subMainName);
        dest.writeString(cityCode);
        dest.writeString(district);
        dest.writeInt(type);
        dest.writeInt(weight);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // mAddress is written last even though it is declared before the coordinates, and the
        // constructor reads it last to match.
        dest.writeString(mAddress);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        City city = (City) o;

        // Null-safe: two cities that both have a null cityCode are equal.
        return cityCode != null ? cityCode.equals(city.cityCode) : city.cityCode == null;
    }

    @Override
    public int hashCode() {
        return cityCode != null ? cityCode.hashCode() : 0;
    }
}
