package com.minotec.logisticsclient.Models;

/** A past ride of the landing screen's list; fields are named as the tripDetails reply's keys. */
public class RecentRideItems {
    private String toLocation;
    private String endLatitude;
    private String endLongitude;

    public String getToLocation() {
        return toLocation;
    }

    public String getEndLatitude() {
        return endLatitude;
    }

    public String getEndLongitude() {
        return endLongitude;
    }
}
