// Stand-in for the Baidu location SDK: one location fix as LocationClient reports it.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String city, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    /** The address as one string, e.g. "上海市黄浦区人民大道200号"; null when no address was asked for. */
    public String getAddrStr() {
        return addrStr;
    }

    /** Null when the fix has no address (WhereU treats that as no result). */
    public String getAddress() {
        return addrStr;
    }
}
