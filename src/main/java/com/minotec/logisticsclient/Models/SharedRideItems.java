/*
 * A read-only record of a ride shared with this user, holding its sharer's name and phone, the
 * ride's ends as text and coordinates, the car number and the distance.
 */
package com.minotec.logisticsclient.Models;

/** A ride that someone shared with this user; fields are named as the getShareDetails reply's keys. */
public class SharedRideItems {
    private String rideId;
    private String passengerName;
    private String passengerPhone;
    private String timestamp;
    private String fromLocation;
    private String toLocation;
    /**
     * The coordinates are strings, so they must be parsed into doubles before they can build a map
     * position.
     */
    private String fromLat;
    private String fromLon;
    private String toLat;
    private String toLon;
    private String driverCarNo;
    /**
     * rideDistance is kept as the raw string, with no unit conversion here.
     */
    private String rideDistance;

    public String getRideId() {
        return rideId;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public String getPassengerPhone() {
        return passengerPhone;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getFromLocation() {
        return fromLocation;
    }

    public String getToLocation() {
        return toLocation;
    }

    public String getFromLat() {
        return fromLat;
    }

    public String getFromLon() {
        return fromLon;
    }

    public String getToLat() {
        return toLat;
    }

    public String getToLon() {
        return toLon;
    }

    public String getDriverCarNo() {
        return driverCarNo;
    }

    public String getRideDistance() {
        return rideDistance;
    }
}
